/*
 * Relays a stage's collapse progress, elevation progress and fully collapsed or expanded states to
 * its host, and answers expand requests through the StageAnimator supplied later by
 * setStageAnimator.
 */
package com.daltaro.utils;

import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.activities.StageAnimator;
import com.daltaro.activities.StageHost;

/**
 * Forwards the stage collapse and elevation callbacks to the stage host and handles the
 * stage expand request.
 */
public class SheetStateCallback implements CollapsibleStageController
{
	private StageAnimator controller;
	private StageHost sheet;
	private boolean enabled = true;

	/**
	 * Standard Constructor.
	 *
	 * @param sheet the stage host
	 */
	public SheetStateCallback(StageHost sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public void setStageAnimator(StageAnimator controller)
	{
		this.controller = controller;
	}

	@Override
	public void onSlideProgress(float progress)
	{
		// Only collapse progress and expand requests check enabled; elevation and the fully
		// collapsed or expanded events are always forwarded.
		if (enabled)
		{
			sheet.adjustStageCollapse(progress);
		}
	}

	@Override
	public void onElevationProgress(float progress)
	{
		sheet.adjustStageElevation(progress);
	}

	@Override
	public boolean onExpandRequested()
	{
		// The stage can only be expanded when an animator has been set.
		return enabled && controller != null && controller.expand();
	}

	@Override
	public void onFullyCollapsed()
	{
		sheet.setStageToFullyCollapsed();
	}

	@Override
	public void onFullyExpanded()
	{
		sheet.setStageToFullyExpanded();
	}
}
