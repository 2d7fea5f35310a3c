/*
 * Sizes a circular reveal so its circle ends up covering the whole view from a chosen pivot, and
 * starts it at once.
 */
package com.daltaro.view.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Reveals a view in a growing circle.
 */
public final class CircularRevealAnimator {

    private CircularRevealAnimator() {
    }

    /**
     * Shows the view and reveals it from the pivot outwards until the circle covers its farthest
     * corner.
     */
    public static void reveal(View view, int pivotX, int pivotY, int durationMs) {
        // For example, a 100x200 view with its pivot at (30, 50) gives dx = 70 and dy = 150. The
        // final radius is then hypot(70, 150), about 165.5.
        int dx = Math.max(pivotX, view.getWidth() - pivotX);
        int dy = Math.max(pivotY, view.getHeight() - pivotY);
        float finalRadius = (float) Math.hypot(dx, dy);

        Animator animator = ViewAnimationUtils.createCircularReveal(view, pivotX, pivotY, 0, finalRadius);
        animator.setDuration(durationMs);
        // The view is made visible before the animator starts, so the growing circle is drawn from
        // the first frame.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
