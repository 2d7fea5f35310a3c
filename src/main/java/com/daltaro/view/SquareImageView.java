/*
 * An image view that keeps its height equal to the width from the normal measurement, whatever
 * height was asked for.
 */
package com.daltaro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Simple ImageView that stays square
 *
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Example: a view measured at 240 px wide and 180 px high ends up 240 by 240.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
