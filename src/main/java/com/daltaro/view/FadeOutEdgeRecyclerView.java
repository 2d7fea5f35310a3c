/*
 * Lets callers choose which of the four edges fade. The framework turns fading on for a whole
 * axis, so enabling the left edge also enables the right one. Each strength getter then returns
 * zero for an edge whose flag is unset, which hides the fade there.
 */
package com.daltaro.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that shows fading edges only on the edges chosen with
 * {@link #setFadingEdges}.
 */
public class FadeOutEdgeRecyclerView extends RecyclerView {

    /**
     * All four flags start false, so no edge fades until setFadingEdges names it. Nothing in this
     * class ever sets a flag back to false.
     */
    private boolean rightEdgeFade;
    private boolean leftEdgeFade;
    private boolean topEdgeFade;
    private boolean bottomEdgeFade;

    public FadeOutEdgeRecyclerView(Context context) {
        super(context);
    }

    public FadeOutEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeOutEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param resultEdge optional integer list of edges that fade: 0 left, 1 right, 2 top, 3 bottom
     */
    public void setFadingEdges(int... resultEdge) {
        // Each value in the list is handled on its own. Codes outside 0 to 3 are ignored, an empty
        // call changes nothing, and repeating a code has no further effect.
        for (int i = 0; i < resultEdge.length; i++) {
            switch (resultEdge[i]) {
                case 0:
                    leftEdgeFade = true;
                    this.setHorizontalFadingEdgeEnabled(true);
                    break;
                case 1:
                    this.setHorizontalFadingEdgeEnabled(true);
                    rightEdgeFade = true;
                    break;
                case 2:
                    this.setVerticalFadingEdgeEnabled(true);
                    this.topEdgeFade = true;
                    break;
                case 3:
                    this.setVerticalFadingEdgeEnabled(true);
                    this.bottomEdgeFade = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Example: after setFadingEdges(2), vertical fading is on for both ends. Top returns the
        // framework's strength, while bottom returns 0 and so stays sharp.
        return topEdgeFade ? super.getTopFadingEdgeStrength() : 0;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return bottomEdgeFade ? super.getBottomFadingEdgeStrength() : 0;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return leftEdgeFade ? super.getLeftFadingEdgeStrength() : 0;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return rightEdgeFade ? super.getRightFadingEdgeStrength() : 0;
    }
}
