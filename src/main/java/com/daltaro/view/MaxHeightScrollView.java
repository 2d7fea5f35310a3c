/*
 * A scroll view whose height never exceeds maxHeight. The limit comes first from the styled
 * attribute, or dpHundred if the attribute is unset. After that, callers recompute it from screen
 * and sibling heights through updateMaxHeight, and onMeasure applies it on every pass.
 */
package com.daltaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.daltaro.resources.StyleableAttributes;
import com.daltaro.UiHelper;

public class MaxHeightScrollView extends ScrollView {

    /**
     * The limit is in pixels. It stays 0 with the one-argument constructor, in the layout editor,
     * or when no attributes are given, until updateMaxHeight is called.
     */
    private int maxHeight;
    private boolean hashTagsViewEnabled = false;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyStyledAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyStyledAttributes(context, attrs);
        }
    }

    public void setHashTagsViewEnabled(boolean hashTagsViewEnabled) {
        if (this.hashTagsViewEnabled != hashTagsViewEnabled) {
            this.hashTagsViewEnabled = hashTagsViewEnabled;
            invalidate();
        }
    }

    public void updateMaxHeight(int screenHeight, int filterStripViewHeight,
            int textOptionsViewHeight) {
        int oldMaxHeight = maxHeight;
        // Example: a 1920 px screen with strips of 200 and 300 gives 1420 minus dpSixty. The
        // result is then raised to at least dpHundred.
        maxHeight = screenHeight - filterStripViewHeight - textOptionsViewHeight
                - UiHelper.dpSixty;
        maxHeight = Math.max(maxHeight, UiHelper.dpHundred);
        // Called on every layout of the chat room: a new layout only for a new height, or each
        // layout would ask for the next one.
        if (maxHeight != oldMaxHeight) {
            requestLayout();
        }
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styleAttrs;
            styleAttrs = context.obtainStyledAttributes(attrs, StyleableAttributes.MaxHeightScrollView);

            // Index 0 is the first attribute of the styleable array, read as pixels. It defaults
            // to dpHundred.
            maxHeight = styleAttrs.getDimensionPixelSize(
                    0, UiHelper.dpHundred
                    );
            // The TypedArray must be recycled once its values are read.
            styleAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced entirely by AT_MOST maxHeight. The view is as tall
        // as its content up to the limit, and scrolls beyond it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
