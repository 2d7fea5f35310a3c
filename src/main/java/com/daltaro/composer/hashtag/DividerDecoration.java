/*
 * Draws a Drawable divider between items of a RecyclerView whose layout manager is a
 * LinearLayoutManager or a subclass, and adds horizontal padding to each item view. getItemOffsets
 * reserves room for the divider before every item except adapter position 0. That room is on the
 * top edge in vertical lists and on the left edge in horizontal ones. onDrawOver then paints the
 * divider at each attached child's leading edge. Both paths call getOrientation, which throws for
 * any other layout manager.
 */
package com.daltaro.composer.hashtag;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divides {@link RecyclerView} items with a {@link Drawable} to be used as divider
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Which end of each item to add the dividers to.
   */
  private boolean includeFirst;
  /**
   * When true, onDrawOver paints one more divider just past the last attached child; includeFirst
   * likewise lets the drawing loop start at child 0.
   */
  private boolean includeLast;
  private Drawable divider;
  /**
   * Horizontal padding in pixels, applied to the item views themselves rather than to the offsets.
   */
  private int padding;

  public DividerDecoration(Drawable divider, int padding) {
    this.divider = divider;
    this.padding = padding;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    final int index = parent.getChildAdapterPosition(view);
    final int count = parent.getChildCount();

    // Padding is set on the child view, not in outRect. Position 0 gets only right padding, and
    // other items get padding on both sides once more than one child is attached. A view with no
    // adapter position (-1) also takes the else branch.
    if (index == 0) {
      view.setPadding(0, 0, padding, 0);
    } else if (count > 1) {
      view.setPadding(padding, 0, padding, 0);
    }

    // No divider before the first item.
    if (divider == null || index < 1) {
      return;
    }
    int top, left;
    // Only the leading edge is offset, by the drawable's intrinsic size. For example, a 2px-high
    // divider in a vertical list pushes each item after the first down by 2px.
    if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
      top = divider.getIntrinsicHeight();
      outRect.top = top;
    } else {
      left = divider.getIntrinsicWidth();
      outRect.left = left;
    }
  }

  @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int top, bottom, left, right;
    if (divider == null) {
      super.onDrawOver(c, parent, state);
      return;
    }

    final int orientation = getOrientation(parent);
    // Int size of the divider
    int size;
    final int childCount = parent.getChildCount();
    // Initialize the dimensions based on the divider orientation.
    if (orientation == LinearLayoutManager.VERTICAL) {
      size = divider.getIntrinsicHeight();
      top = 0;
      bottom = 0;
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
    } else {
      size = divider.getIntrinsicWidth();
      top = 0;
      bottom = parent.getHeight();
      left = 0;
      right = 0;
    }

    // Iterate over all list items
    final int childStartIndex = includeFirst ? 0 : 1;
    // The loop walks attached child indices, not adapter positions, so after scrolling child 0 may
    // be any item. Vertical example: child top 120, topMargin 8 and size 2 give bounds top 112 and
    // bottom 114, spanning the padded width.
    for (int i = childStartIndex; i < childCount; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      if (orientation == LinearLayoutManager.VERTICAL) {
        top = child.getTop() - params.topMargin;
        bottom = top + size;
      } else { // horizontal
        left = child.getLeft() - params.leftMargin;
        right = left + size;
      }
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }

    // Still at least one more divider on the end (any end).
    if (includeLast && childCount > 0) {
      View child = parent.getChildAt(childCount - 1);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      if (orientation == LinearLayoutManager.VERTICAL) {
        top = child.getBottom() + params.bottomMargin;
        bottom = top + size;
      } else { // horizontal
        left = child.getRight() + params.rightMargin;
        right = left + size;
      }
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  private int getOrientation(RecyclerView parent) {
    if (parent.getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
      return layoutManager.getOrientation();
    } else {
      throw new IllegalStateException(
          "DividerItemDecoration can only be used with a LinearLayoutManager.");
    }
  }
}
