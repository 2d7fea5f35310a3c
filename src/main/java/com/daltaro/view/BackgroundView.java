package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that shows the drawable passed to setBackground as its image content
 * instead of as the view background.
 */
public class BackgroundView extends AppCompatImageView {
    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Routing to setImageDrawable means the drawable is scaled like image content, and
     * getBackground never returns it; the real view background stays unchanged.
     */
    @Override
    public void setBackground(Drawable background) {
        setImageDrawable(background);
    }
}
