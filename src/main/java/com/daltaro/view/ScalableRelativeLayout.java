/*
 * Scales how its children are drawn around a chosen pivot, without changing their layout. Touch
 * hit-testing therefore still uses the unscaled positions.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Class to override during drawing stage so that the contents of the view
 * will be scaled by the specified scale factor.
 */
public class ScalableRelativeLayout extends RelativeLayout {

    private float pivotX;
    private float pivotY;
    /**
     * A scale of 1 with pivots of 0 draws children unchanged, measured from the top-left corner.
     */
    private float scale = 1.0f;

    public ScalableRelativeLayout(Context context) {
        super(context);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The matrix is saved before scaling and restored afterwards, so the scale applies only to
        // the children and not to anything drawn later.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale, pivotX, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Example: scale 0.5 with pivot (100, 100) draws a child point at (300, 100) at (200, 100).
     */
    public void setScaleAndPivot(float scale, float pivotX, float pivotY) {
        this.scale = scale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        invalidate();
    }
}
