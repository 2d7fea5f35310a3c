/*
 * Holds one progress value and routes every change, whether from a drag, a settle or an animation,
 * through setProgress, which clamps it, sends it to the controller and reports arrival at either
 * end. At most one ValueAnimator runs at a time: animateTo cancels the last one first, and a new
 * drag cancels it too. The end reports skip repeats, so onFullyCollapsed and onFullyExpanded
 * alternate.
 */
package com.daltaro.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.daltaro.DisplayUtils;
import com.daltaro.fragments.StageFragment;

/**
 * Collapses and expands a room's stage: follows the drags of the feed below it, settles to the
 * nearer end when the drag stops, and animates a collapse (keyboard opened) or an expand (tap on
 * the collapsed stage). Its state goes to the controller as a slide progress, 1 fully expanded and
 * 0 fully collapsed.
 */
public class StageAnimator
{
    /**
     * Scroll states as a RecyclerView reports them: the drag ended, or a finger is dragging.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * Time in milliseconds for a full-range animation; shorter moves take a share of it.
     */
    private static final long ANIMATION_DURATION = 200;

    private final CollapsibleStageController controller;
    private float progress = 1f;
    private ValueAnimator animator;
    /**
     * Null until the first end is reached, so the first arrival at either end is always reported.
     */
    private Boolean reportedCollapsed;

    public StageAnimator(CollapsibleStageController controller)
    {
        this.controller = controller;
    }

    /**
     * Moves the stage with a drag: a positive distance (the feed dragged up) collapses it, a
     * negative one expands it. Dragging the full stage height goes from one end to the other.
     */
    public void dragBy(int distance)
    {
        if (distance == 0)
        {
            return;
        }
        // Example: drag range 600, progress 1 and distance 150 give 1 - 150/600 = 0.75, a quarter
        // collapsed; distance -300 from 0.75 gives 1.25, clamped to 1.
        setProgress(progress - (float) distance / getDragRange());
    }

    /**
     * A new drag stops a running settle animation; the end of a drag settles a half-collapsed
     * stage at the nearer end.
     */
    public void settleAfterDrag(int scrollState)
    {
        if (scrollState == SCROLL_STATE_DRAGGING)
        {
            cancelAnimation();
        }
        else if (scrollState == SCROLL_STATE_IDLE && progress > 0f && progress < 1f && !isAnimating())
        {
            animateTo(progress < 0.5f ? 0f : 1f);
        }
    }

    public void collapse()
    {
        if (progress > 0f)
        {
            animateTo(0f);
        }
    }

    /**
     * @return true when the stage was not fully expanded and now expands
     */
    public boolean expand()
    {
        if (progress >= 1f)
        {
            // No expansion happens, so the tap is not used up.
            return false;
        }
        animateTo(1f);
        return true;
    }

    private int getDragRange()
    {
        int stageHeight = StageFragment.stageMaxHeight;
        if (stageHeight <= 0)
        {
            // The stage has not been measured yet: a 16:9 stage as wide as the screen.
            stageHeight = DisplayUtils.getScreenWidth() * 9 / 16;
        }
        // At least 1, so dragBy never divides by zero.
        return Math.max(stageHeight, 1);
    }

    private void setProgress(float value)
    {
        progress = Math.max(0f, Math.min(1f, value));
        controller.onSlideProgress(progress);
        controller.onElevationProgress(1f - progress);

        // The end states are reported only at exactly 0 or 1; the clamp makes a drag past an end
        // land exactly there.
        if (progress == 0f)
        {
            report(true);
        }
        else if (progress == 1f)
        {
            report(false);
        }
    }

    private void report(boolean collapsed)
    {
        if (reportedCollapsed != null && reportedCollapsed == collapsed)
        {
            return;
        }
        reportedCollapsed = collapsed;
        if (collapsed)
        {
            controller.onFullyCollapsed();
        }
        else
        {
            controller.onFullyExpanded();
        }
    }

    private boolean isAnimating()
    {
        return animator != null && animator.isRunning();
    }

    private void cancelAnimation()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(final float target)
    {
        cancelAnimation();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(progress, target);
        // Scaled by the distance left: from 0.75 to 1 lasts 200 * 0.25 + 1 = 51 ms; the added 1
        // keeps it above zero when already at the target.
        valueAnimator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - progress)) + 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // Animator.cancel also ends the animation, so without this flag a cancelled move
                // would jump to its target.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!cancelled)
                {
                    setProgress(target);
                }
                // A newer animateTo may already own the field; it is cleared only while it still
                // points at this animator.
                if (animator == valueAnimator)
                {
                    animator = null;
                }
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }
}
