/*
 * A LinearLayoutManager, vertical and not reversed unless told otherwise, whose
 * smoothScrollToPosition animates with a LinearSmoothScroller that lines the target item up with
 * the start edge. The inner scroller asks the outer manager for the scroll direction, so the
 * direction follows this manager's orientation and reverse-layout setting.
 */
package com.daltaro.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager
{

	public SmoothScrollLinearLayoutManager( Context aContext )
	{
		super( aContext , LinearLayoutManager.VERTICAL, false );

	}

	public SmoothScrollLinearLayoutManager(Context aContext, int aOrientation, boolean aReverseLayout)
	{
		super(aContext , aOrientation, aReverseLayout);
	}

	// Smooth scrolls to the given adapter position.
	@Override
	public void smoothScrollToPosition(RecyclerView __recycler, RecyclerView.State aState, int aPostion)
	{
		// Each call builds a new scroller from the RecyclerView's context, and startSmoothScroll
		// takes over from any scroll already running.
		PositionSmoothScroller lPositionSmoothScroller = new PositionSmoothScroller(__recycler.getContext());
		lPositionSmoothScroller.setTargetPosition(aPostion);
		startSmoothScroll(lPositionSmoothScroller);
	}

	private class PositionSmoothScroller extends LinearSmoothScroller
	{

		public PositionSmoothScroller(final Context context)
		{
			super( context );
		}

		@Override
		public PointF computeScrollVectorForPosition( int targetPosition )
		{
			// Uses the enclosing manager's vector, so a reversed or horizontal layout scrolls the
			// right way without extra code here.
			return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition( targetPosition );
		}

		@Override
		protected int getVerticalSnapPreference()
		{
			// -1 is LinearSmoothScroller.SNAP_TO_START: the target stops with its top at the top
			// of the list, not merely scrolled into view.
			return -1;
		}
	}

}
