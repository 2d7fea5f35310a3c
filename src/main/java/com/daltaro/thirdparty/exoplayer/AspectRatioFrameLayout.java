/*
 * Subclasses the ExoPlayer AspectRatioFrameLayout without adding any behaviour. The context-only
 * constructor serves code, and the attribute-set constructor serves XML inflation.
 */
package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's frame layout that keeps the aspect ratio it is given, under the name the layouts
 * use.
 */
public class AspectRatioFrameLayout extends com.google.android.exoplayer.AspectRatioFrameLayout {

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
