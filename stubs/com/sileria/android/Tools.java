// Stand-in for com.sileria.android.Tools (Sileria utilities, not served): layout-param and text-size helpers.
package com.sileria.android;

import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tools {

    private static int textUnit = TypedValue.COMPLEX_UNIT_SP;

    private Tools() {
    }

    /** Sets the TypedValue unit that setTextSize applies. */
    public static void initTextUnit(int unit) {
        textUnit = unit;
    }

    public static void setTextSize(TextView view, float size) {
        view.setTextSize(textUnit, size);
    }

    public static FrameLayout.LayoutParams frameParam(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }
}
