/*
 * A RelativeLayout that ignores its width spec and measures with the height spec for both
 * dimensions, so it comes out square with its width set by its height.
 */
package com.daltaro.thirdparty.net.simplyadvanced.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Passing the height spec as the width spec means a height of exactly 300 px measures the
    // width as exactly 300 px too.
    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
  }
}
