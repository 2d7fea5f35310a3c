package com.daltaro.thirdparty.snap;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *  Helper class that can be used to calculate positions based on orientation.
 */
public abstract class OrientationHelper {

  /**
   * CenterSnapHelper compares this reference by identity to decide whether a cached helper can be
   * reused.
   */
  protected final RecyclerView.LayoutManager layoutManager;

  private int cachedEnd = Integer.MIN_VALUE;

  final Rect tempRect = new Rect();

  /**
   * @param layoutManager LayoutManager to attach to.
   */
  private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
    // Private, so the anonymous subclasses from the two factories are the only helpers: each is
    // horizontal or vertical.
    this.layoutManager = layoutManager;
  }

  /**
   * @return the padding at the start of the container along this orientation.
   */
  public abstract int getStartPadding();

  /**
   * Returns the start of the view, including decorations and the start margin.
   *
   * @param view The view element to check
   *
   * @return The start of this view.
   */
  public abstract int getViewStart(View view);

  /**
   * @return the size of the container along this orientation.
   */
  public abstract int getContainerSize();

  /**
   * Returns the end of the view, including decorations and the end margin.
   *
   * @param view The view element to check
   *
   * @return The end of this view.
   */
  public abstract int getViewEnd(View view);

  /**
   * @return the size of the container minus the padding on both sides.
   */
  public abstract int getSpaceInsidePadding();

  /**
   * Returns the total size of the view including decorations and margins.
   *
   * @param view The view element to check
   *
   * @return The total size of the given view
   */
  public abstract int getViewSize(View view);

  /**
   * Creates a horizontal OrientationHelper for the provided LayoutManager.
   *
   * @param layoutManager The LayoutManager to attach to.
   *
   * @return A new OrientationHelper
   */
  public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
    // Each call builds a new instance, and caching is left to the caller.
    return new OrientationHelper(layoutManager) {
      @Override
      public int getContainerSize() {
        return layoutManager.getWidth();
      }

      @Override
      public int getStartPadding() {
        return layoutManager.getPaddingLeft();
      }

      @Override
      public int getViewSize(View view) {
        // The cast requires every child to carry RecyclerView.LayoutParams.
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        return layoutManager
            .getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
      }

      @Override
      public int getViewEnd(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        return layoutManager.getDecoratedRight(view) + params.rightMargin;
      }

      @Override
      public int getViewStart(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        // Start subtracts the leading margin and end adds the trailing one, so margins count as
        // part of the view, as in getViewSize.
        return layoutManager.getDecoratedLeft(view) - params.leftMargin;
      }

      @Override
      public int getSpaceInsidePadding() {
        // getStartPadding() plus half of this value is the padded center that CenterSnapHelper
        // snaps to.
        return layoutManager.getWidth() - layoutManager.getPaddingLeft()
            - layoutManager.getPaddingRight();
      }
    };
  }

  /**
   * Creates a vertical OrientationHelper for the provided LayoutManager.
   *
   * @param layoutManager The LayoutManager to attach to.
   *
   * @return A new OrientationHelper
   */
  public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
    // The vertical counterpart, which uses top and bottom margins.
    return new OrientationHelper(layoutManager) {
      @Override
      public int getContainerSize() {
        return layoutManager.getHeight();
      }

      @Override
      public int getStartPadding() {
        return layoutManager.getPaddingTop();
      }

      @Override
      public int getViewSize(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        return layoutManager
            .getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
      }

      @Override
      public int getViewEnd(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
      }

      @Override
      public int getViewStart(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
            .getLayoutParams();
        return layoutManager.getDecoratedTop(view) - params.topMargin;
      }

      @Override
      public int getSpaceInsidePadding() {
        return layoutManager.getHeight() - layoutManager.getPaddingTop()
            - layoutManager.getPaddingBottom();
      }
    };
  }
}
