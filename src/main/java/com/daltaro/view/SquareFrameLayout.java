/*
 * A frame layout that is measured as square, with the width decided by the parent.
 */
package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that is drawn to always be square.
 *
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int styleDefault) {
        super(context, attrs, styleDefault);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int styleDefault, int styleRes) {
        super(context, attrs, styleDefault, styleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height as well, so the frame and its children are
        // measured as if the height limit equalled the width. An exact width of 400 px gives 400
        // by 400.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
