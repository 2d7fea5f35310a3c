/*
 * A frame layout that can notify a listener once, after its next layout pass. The listener is
 * cleared as soon as it fires, so to be told about a later layout the caller must register again.
 */
package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FramePanel extends FrameLayout {
    public interface LayoutListener {
        public void onLayoutComplete();
    }

    private LayoutListener layoutListener;

    public FramePanel(Context context) {
        super(context);
    }

    public FramePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener is notified once, then cleared
        if (layoutListener != null) {
            // The field is cleared before the callback runs. A listener that registers a new one
            // from inside onLayoutComplete therefore keeps it for the next layout.
            LayoutListener listener = layoutListener;
            layoutListener = null;

            listener.onLayoutComplete();
        }
    }

    /**
     * Replaces any listener still waiting to fire. Passing null cancels it.
     */
    public void setLayoutListener (LayoutListener listener) {
        layoutListener = listener;
    }
}
