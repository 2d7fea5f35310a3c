/*
 * A horizontal scroll view without fling momentum. Drags and programmatic scrolls work as usual,
 * but on release the scroll stops where the finger left it, because the velocity handed to fling
 * is dropped.
 */
package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NoFlingHorizontalScrollView extends HorizontalScrollView {

    public NoFlingHorizontalScrollView(Context context) {
        super(context);
    }

    public NoFlingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFlingHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoFlingHorizontalScrollView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // The four-argument superclass constructor exists only from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Flinging is disabled
    @Override
    public void fling(int velocityX) {
    }
}
