/*
 * Snaps a RecyclerView so that the child nearest the container's centre comes to rest centred,
 * moving at most one item per fling. findSnapView picks the child whose centre is closest to the
 * container centre, and calculateDistanceToFinalSnap returns the offset that centres it.
 * findTargetSnapPosition turns fling velocity into a step of one position forward or back. An
 * optional SnapListener hears about each chosen view and target position, and OrientationHelpers
 * are cached per axis.
 */
package com.daltaro.thirdparty.snap;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class CenterSnapHelper extends SnapHelper {

	private SnapListener listener;

	private OrientationHelper verticalHelper;
	private OrientationHelper horizontalHelper;

	@Override public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		int[] out = new int[2];
		if (layoutManager.canScrollHorizontally()) {
			out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
		} else {
			out[0] = 0;
		}

		if (layoutManager.canScrollVertically()) {
			out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
		} else {
			out[1] = 0;
		}

		return out;
	}

	/**
	 * Returns NO_POSITION when the layout manager gives no scroll direction, the list is empty, no
	 * child can be found, or the fling is too small to cover one item.
	 */
	@Override public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		int targetPos;

		if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
			return RecyclerView.NO_POSITION;
		}

		final int itemCount = layoutManager.getItemCount();
		if (itemCount == 0) {
			return RecyclerView.NO_POSITION;
		}

		final View currentView = findSnapView(layoutManager);
		if (currentView == null) {
			return RecyclerView.NO_POSITION;
		}

		final int currentPos = layoutManager.getPosition(currentView);
		if (currentPos == RecyclerView.NO_POSITION) {
			return RecyclerView.NO_POSITION;
		}

		// The vector toward the last item shows which way positions increase; a negative
		// component, as in a reversed layout, flips the sign of the jump.
		PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
				.computeScrollVectorForPosition(itemCount - 1);
		if (vectorForEnd == null) {
			// cannot get helper for right direction.
			return RecyclerView.NO_POSITION;
		}

		int deltaJump;
		if (layoutManager.canScrollHorizontally()) {
			deltaJump = estimateDistance(layoutManager, getHorizontalHelper(layoutManager), velocityX, 0);
			if (vectorForEnd.x < 0) {
				deltaJump = -deltaJump;
			}
		} else {
			deltaJump = 0;
		}

		// When both axes scroll, the vertical estimate replaces the horizontal one.
		if (layoutManager.canScrollVertically()) {
			deltaJump = estimateDistance(layoutManager, getVerticalHelper(layoutManager), 0, velocityY);
			if (vectorForEnd.y < 0) {
				deltaJump = -deltaJump;
			}
		}

		if (deltaJump == 0) {
			return RecyclerView.NO_POSITION;
		}

		// Only the sign of deltaJump matters, so any fling moves exactly one item: deltaJump 4
		// from position 7 gives 8. The result is then clamped to 0..itemCount-1.
		targetPos = currentPos + (deltaJump > 0 ? 1 : -1);
		if (targetPos < 0) {
			targetPos = 0;
		}
		if (targetPos >= itemCount) {
			targetPos = itemCount - 1;
		}

		if (null != listener) {
			listener.onSnapPosition(targetPos);
		}

		return targetPos;
	}

	@Override public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		View snapView = null;
		// The vertical axis is checked first, so a layout that scrolls both ways is centred
		// vertically.
		if (layoutManager.canScrollVertically()) {
			snapView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
		} else if (layoutManager.canScrollHorizontally()) {
			snapView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
		}

		// The listener hears every call, including ones that found no view and pass null.
		if (null != listener) {
			listener.onSnapView(snapView);
		}

		return snapView;
	}

	public void setListener(SnapListener listener) {
		this.listener = listener;
	}

	/**
	 * With clipToPadding, the centre lies inside the padded area: padding 40 and inner space 920
	 * give 500. A child starting at 300 with size 200 has centre 400, so the result is -100, a
	 * scroll of 100 px back.
	 */
	private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
		final int childCenter = helper.getViewStart(targetView) + (helper.getViewSize(targetView) / 2);
		final int containerCenter;

		if (layoutManager.getClipToPadding()) {
			containerCenter = helper.getStartPadding() + (helper.getSpaceInsidePadding() / 2);
		} else {
			containerCenter = helper.getContainerSize() / 2;
		}
		return childCenter - containerCenter;
	}

	/**
	 * Uses the larger of the two fling components and divides it by the average child extent,
	 * rounding toward zero: 950 over 200 gives 4, and -950 gives -4. A non-positive extent returns
	 * 0.
	 */
	private int estimateDistance(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
		int[] distances = calculateScrollDistance(velocityX, velocityY);
		float distancePerChild = computeDistancePerChild(layoutManager, helper);
		if (distancePerChild <= 0) {
			return 0;
		}
		int distance;
		if (Math.abs(distances[0]) > Math.abs(distances[1])) {
			distance = distances[0];
		} else {
			distance = distances[1];
		}
		return (distance > 0) ? (int) Math.floor(distance / distancePerChild) : (int) Math.ceil(distance / distancePerChild);

	}

	/**
	 * The strict comparison keeps the earlier child when two are equally close.
	 */
	private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
		int childCount = layoutManager.getChildCount();
		if (childCount == 0) {
			return null;
		}

		View closestView = null;
		final int center;
		if (layoutManager.getClipToPadding()) {
			center = helper.getStartPadding() + (helper.getSpaceInsidePadding() / 2);
		} else {
			center = helper.getContainerSize() / 2;
		}
		int absClosest = Integer.MAX_VALUE;

		for (int i = 0; i < childCount; i++) {
			final View child = layoutManager.getChildAt(i);
			int childCenter = helper.getViewStart(child) + (helper.getViewSize(child) / 2);
			int absDistance = Math.abs(childCenter - center);

			/** if child center is closer than previous closest, set it as closest  **/
			if (absDistance < absClosest) {
				absClosest = absDistance;
				closestView = child;
			}
		}
		return closestView;
	}

	/**
	 * Averages child extent over the span of laid-out positions. Positions 3 to 6 covering 0 to
	 * 800 px give 800 / 4 = 200. It returns 1 when there are no children, no child with a
	 * position, or a zero span.
	 */
	private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
		View minPosView = null;
		View maxPosView = null;
		int minPos = Integer.MAX_VALUE;
		int maxPos = Integer.MIN_VALUE;
		int childCount = layoutManager.getChildCount();
		if (childCount == 0) {
			return 1;
		}

		for (int i = 0; i < childCount; i++) {
			View child = layoutManager.getChildAt(i);
			int pos = layoutManager.getPosition(child);
			if (pos == RecyclerView.NO_POSITION) {
				continue;
			}
			if (pos < minPos) {
				minPos = pos;
				minPosView = child;
			}
			if (pos > maxPos) {
				maxPos = pos;
				maxPosView = child;
			}
		}
		if (minPosView == null || maxPosView == null) {
			return 1;
		}
		int start = Math.min(helper.getViewStart(minPosView), helper.getViewStart(maxPosView));
		int end = Math.max(helper.getViewEnd(minPosView), helper.getViewEnd(maxPosView));
		int distance = end - start;
		if (distance == 0) {
			return 1;
		}
		return 1f * distance / ((maxPos - minPos) + 1);
	}

	/**
	 * The cached helper is rebuilt whenever a different layout manager instance is passed in.
	 */
	private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
			verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
		}

		return verticalHelper;
	}

	private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
		if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
			horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		return horizontalHelper;
	}

	public interface SnapListener {

		void onSnapPosition(int position);

		void onSnapView(View view);

	}
}
