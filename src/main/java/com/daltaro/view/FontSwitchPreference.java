/*
 * Draws a switch preference whose title gets a fixed font and color each time the platform binds
 * its row view.
 */
package com.daltaro.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

import com.daltaro.UiHelper;
import com.daltaro.model.Font;

/**
 * An extended {@link SwitchPreference} that applies a font and color to its title.
 */
public class FontSwitchPreference extends SwitchPreference {
    private final Font font;
    private final int color;

    public FontSwitchPreference(final Context context, final Font font, final int color) {
        super(context);
        this.font = font;
        this.color = color;
    }

    @Override
    protected void onBindView(View view) {
        // Styling runs after the superclass bind, so it applies to the title the platform has just
        // filled.
        super.onBindView(view);
        // The row layout must contain a TextView with id android.R.id.title, or this cast fails.
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        UiHelper.applyFontAndColor(titleView, font, color);
        // The title redraws and remeasures so the changed font and color take effect on screen.
        titleView.invalidate();
        titleView.requestLayout();
    }
}
