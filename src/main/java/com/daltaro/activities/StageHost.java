/*
 * What a chat room calls on its stage: it wires the controller that receives StageAnimator's
 * progress, passes on touches the stage leaves unused, and sets collapse and elevation as
 * fractions or jumps to either end state.
 */
package com.daltaro.activities;

import android.view.View;

import com.daltaro.fragments.StageFragment;

/**
 * The stage above a chat room, as the room and its collapse callbacks drive it. The scale is the
 * stage's size as a fraction of its full size (1 fully expanded).
 */
public interface StageHost
{
    void setCollapsibleStageController(CollapsibleStageController collapsibleStageController);

    /**
     * Touches on the stage that it does not use itself go on to this view.
     */
    void setTouchDelegatorView(View touchDelegatorView);

    StageFragment.StageContentController getStageContentController();

    void adjustStageCollapse(float percentage);

    void adjustStageElevation(float percentage);

    void setStageToFullyCollapsed();

    void setStageToFullyExpanded();

    int getCollapsedStageHeight();
}
