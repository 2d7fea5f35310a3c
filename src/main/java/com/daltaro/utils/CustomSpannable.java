/*
 * A TypefaceSpan that applies a given Typeface object instead of a family name. It styles the
 * paint the same way for drawing and for measuring. Any bold or italic style that the paint's
 * previous typeface had but the new one lacks is simulated with fake bold or a text skew.
 */
package com.daltaro.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomSpannable extends TypefaceSpan {

  /**
   * newArray delegates to createArray, which returns a typed CustomSpannable array of the
   * requested size.
   */
  public static final Parcelable.Creator<CustomSpannable> CREATOR = new Parcelable.Creator() {

    @Override public Object createFromParcel(Parcel parcel) {
      return createSpannable(parcel);
    }

    @Override public Object[] newArray(int i) {
      return createArray(i);
    }

    public CustomSpannable[] createArray(int size) {
      return new CustomSpannable[size];
    }

    public CustomSpannable createSpannable(Parcel source) {
      return null;
    }
  };

  private final Typeface typeface;

  /** Creates a span that draws text in the given typeface. */
  public CustomSpannable(Typeface typeface) {
    super("");
    this.typeface = typeface;
  }

  /**
   * Drawing and measuring use the same styling, so the measured width matches the drawn text.
   */
  @Override public void updateDrawState(TextPaint ds) {
    applyStyle(ds, typeface);
  }

  @Override public void updateMeasureState(TextPaint paint) {
    applyStyle(paint, typeface);
  }

  private static void applyStyle(Paint paint, Typeface tf) {
    Typeface oldTf = paint.getTypeface();
    // A paint with no typeface counts as style 0, so nothing is faked.
    int oldStyle = oldTf == null ? 0 : oldTf.getStyle();
    // For example, previous BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, so only italic is
    // faked.
    int fakeStyle = oldStyle & ~tf.getStyle();
    if ((fakeStyle & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fakeStyle & Typeface.ITALIC) != 0) {
      // A negative skew of 0.25 slants the glyphs to the right to mimic italic.
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(tf);
  }
}
