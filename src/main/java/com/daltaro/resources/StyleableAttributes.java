/*
 * Re-exports two attribute arrays from the generated resource class, so custom views can read
 * their XML attributes without importing R.
 */
package com.daltaro.resources;

import com.creator.unicornisland.R;

/**
 * The declare-styleable attribute sets of the app's own views.
 */
public final class StyleableAttributes {

    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;

    public static final int[] VerticalViewPager = R.styleable.VerticalViewPager;

    private StyleableAttributes() {
    }
}
