/*
 * A ViewPager that pages with vertical swipes by remapping each touch point before ViewPager's
 * horizontal logic sees it. swapAxes maps y onto the x range and x onto the y range, scaled by the
 * padded content size. Interception also fires on its own once a move travels more than
 * dragThreshold pixels vertically from the last down point.
 */
package com.daltaro.thirdparty.verticalviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daltaro.resources.StyleableAttributes;

/**
 * A ViewPager that pages vertically by swapping the touch axes.
 */
public class VerticalViewPager extends ViewPager {
  /**
   * The y position of the last ACTION_DOWN, the origin for the drag-threshold test.
   */
  private float downY;
  /**
   * In pixels; defaults to 16 dp.
   */
  private float dragThreshold;

  public VerticalViewPager(Context context) {
    this(context, null);
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      dragThreshold = dpToPx(context, 16);
    } else {
      TypedArray styledAttrs = null;
      try {
        styledAttrs = context.obtainStyledAttributes(attrs,
            StyleableAttributes.VerticalViewPager);
        // Reads index 0 of the styleable array, falling back to 16 dp; the finally block recycles
        // the array even if reading throws.
        dragThreshold = styledAttrs.getDimensionPixelSize(0, dpToPx(context, 16));
      } finally {
        if (styledAttrs != null) {
          styledAttrs.recycle();
        }
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When isVerticalDrag is true the short-circuit skips super, so ViewPager does not see this
    // event.
    boolean superBoolean = isVerticalDrag(ev) || super.onInterceptTouchEvent(swapAxes(ev));
    swapAxes(ev);
    return superBoolean;
  }

  private boolean isVerticalDrag(@NonNull MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downY = ev.getY();
    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      // At 420 dpi the default threshold is 42 px, so a move 50 px from the down point intercepts.
      if (Math.abs(downY - ev.getY()) > dragThreshold) {
        return true;
      }
    }
    return false;
  }

  private MotionEvent swapAxes(MotionEvent ev) {
    // Padding is excluded so the mapping covers only the content area.
    final float width = getWidth() - getPaddingLeft() - getPaddingRight();
    final float height = getHeight() - getPaddingTop() - getPaddingBottom();

    // With content 1080 × 1920, a touch at (540, 960) becomes (540, 960) scaled across: y 960 → x
    // 540 and x 540 → y 960; applying the swap twice returns the original point.
    final float swappedX = (ev.getY() / height) * width;
    final float swappedY = (ev.getX() / width) * height;

    ev.setLocation(swappedX, swappedY);
    return ev;
  }

  private static int dpToPx(@NonNull Context context, float dp) {
    // Scales by densityDpi / 160; at 480 dpi, 16 dp is 48 px, and the cast truncates any fraction.
    final float density = context.getResources().getDisplayMetrics().densityDpi;
    return (int) (dp * (density / 160f));
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // ViewPager's drag logic reads the swapped x, which carries the vertical movement.
    return super.onTouchEvent(swapAxes(ev));
  }
}
