/*
 * Builds animators for callers to start themselves.
 */
package com.daltaro.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * Ready-made view animations.
 */
public final class ViewAnimations {

    private static final long BADGE_DURATION_MS = 300;

    private ViewAnimations() {
    }

    /**
     * Pops a badge in: it grows to full size with a slight overshoot. Not started.
     */
    public static Animator createBadgeAnimation(TextView badge) {
        AnimatorSet set = new AnimatorSet();
        // With only an end value, each animator starts from the badge's current scale. The badge
        // must already be scaled below 1 for anything to grow.
        set.playTogether(
                ObjectAnimator.ofFloat(badge, View.SCALE_X, 1f),
                ObjectAnimator.ofFloat(badge, View.SCALE_Y, 1f));
        set.setDuration(BADGE_DURATION_MS);
        // The overshoot interpolator takes the scale briefly past 1 before it settles at 1.
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }
}
