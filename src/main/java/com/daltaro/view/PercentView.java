/*
 * Draws a filled pie chart: a full background disc, with a slice for the progress share swept
 * clockwise from twelve o'clock. setColors must be called before anything is drawn, because it
 * builds the paints and bounds.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentView extends View {
    private int progressColor = 0;
    private int backgroundColor = 0;
    /**
     * This is stored as a fraction, so 1 means a full circle.
     */
    private float percentage = 0.0f;
    /**
     * The paints and bounds stay null until setColors. onDraw checks arcBounds and draws nothing
     * until then.
     */
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcBounds;

    public PercentView(Context context) {
        super(context);
    }

    public PercentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PercentView(Context context, AttributeSet attributeSet, int styleDefault) {
        super(context, attributeSet, styleDefault);
    }

    private void initPaints()
    {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        arcBounds = new RectF();
    }

    @Override protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        final int left = 0;
        final int top = 0;

        if (arcBounds != null) {
            final int width = getWidth();
            // The bounds are width by width from the top-left corner. The height is ignored, so a
            // view shorter than it is wide clips the bottom of the disc.
            arcBounds.set(left, top, left + width, top + width);

            // Draw background
            canvas.drawArc(arcBounds, -90.0f, 360.0f, true, backgroundPaint);

            // Draw progress
            if (percentage != 0) {
                // Example: setPercentage(25) stores 0.25, which gives a 90 degree slice from
                // twelve o'clock round to three o'clock.
                canvas.drawArc(arcBounds, -90.0f, 360.0f * percentage, true, progressPaint);
            }
        }
    }

    public void setPercentage(float percentage)
    {
        // Input is on a 0 to 100 scale. Dividing by 100 turns it into the fraction used for the
        // sweep.
        this.percentage = percentage / 100;
        invalidate();
    }

    public void setColors(int progressColor, int backgroundColor)
    {
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;

        // New Paint objects are built each time, which picks up the colors just stored.
        initPaints();
    }
}
