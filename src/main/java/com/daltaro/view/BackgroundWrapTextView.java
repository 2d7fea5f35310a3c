/*
 * Measures the text view the normal way, then narrows the measured width to its widest laid-out
 * line plus compound padding, so the view and its background hug the text rather than filling the
 * width the parent offered. The height from the normal pass is kept.
 */
package com.daltaro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

public class BackgroundWrapTextView extends AppCompatTextView {

    public BackgroundWrapTextView(Context context) {
        super(context);
    }

    public BackgroundWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackgroundWrapTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Shrink the measured width to the widest laid-out line
        final Layout layout = getLayout();
        // Before any text has been laid out there is no Layout, and the width from the normal
        // measurement stands.
        if (layout != null) {
            float maxWidth = 0.0f;
            final int lineCount = layout.getLineCount();
            for (int line = 0; line < lineCount; line++) {
                final float lineWidth = layout.getLineWidth(line);
                if (lineWidth > maxWidth) {
                    maxWidth = lineWidth;
                }
            }
            // Line widths are fractional, so the widest one is rounded up. For example, 120.3
            // becomes 121, which keeps the view from being narrower than its text.
            final int w = (int) Math.ceil(maxWidth);
            // Compound padding covers the view's padding plus any compound drawables, so icons
            // beside the text still fit.
            final int width = w + getCompoundPaddingLeft() + getCompoundPaddingRight();

            setMeasuredDimension(width, getMeasuredHeight());
        }
    }
}
