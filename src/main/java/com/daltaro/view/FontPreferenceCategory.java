/*
 * Draws a preference category whose title gets a fixed font and color on every bind of its row
 * view, after the platform has filled in the title.
 */
package com.daltaro.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.TextView;

import com.daltaro.UiHelper;
import com.daltaro.model.Font;

/**
 * An extended {@link PreferenceCategory} that applies a font and color to its title.
 */
public class FontPreferenceCategory extends PreferenceCategory {
    private final Font font;
    private final int color;

    public FontPreferenceCategory(final Context context, final Font font, final int color) {
        super(context);
        this.font = font;
        this.color = color;
    }

    @Override
    protected void onBindView(View view) {
        // The superclass binds first so that the title view already holds its text when it is
        // styled.
        super.onBindView(view);
        // The row layout must contain a TextView with the platform id android.R.id.title, or the
        // cast or the call below fails.
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        UiHelper.applyFontAndColor(titleView, font, color);
        // Invalidating and requesting layout makes the title redraw and remeasure with its new
        // style.
        titleView.invalidate();
        titleView.requestLayout();
    }
}
