/*
 * Callbacks by which a StageAnimator hands a stage its collapse state: two progress values, the
 * second being 1 minus the first as StageAnimator sends them, and the two end states, each sent
 * once per arrival at that end.
 */
package com.daltaro.activities;

/**
 * Receives the collapse state of a stage from its StageAnimator and passes it on to the stage.
 */
public interface CollapsibleStageController
{
    void setStageAnimator(StageAnimator stageAnimator);

    /**
     * @param progress 1 when the stage is fully expanded, 0 when fully collapsed
     */
    void onSlideProgress(float progress);

    /**
     * @param progress 0 when the stage is fully expanded, 1 when fully collapsed
     */
    void onElevationProgress(float progress);

    /**
     * A tap on the collapsed stage asks to expand it.
     *
     * @return true when the stage expands, so the tap is used up
     */
    boolean onExpandRequested();

    void onFullyCollapsed();

    void onFullyExpanded();
}
