/*
 * Holds the text font, text color and background color for a call-to-action bar, and its getters
 * unwrap the two colors from Color objects to int values.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class CallToActionBar extends Entity {

    private static final long serialVersionUID = -97128853092946859L;

    @JsonProperty("font.text")
    private Font fontText;

    @JsonProperty("color.text")
    private Color colorText;

    @JsonProperty("color.background")
    private Color colorBackground;

    public Font getFontText() {
        return fontText;
    }

    /**
     * Both color getters call getColor without a null check, so the JSON must provide "color.text"
     * and "color.background".
     */
    public int getColorText() {
        return colorText.getColor();
    }

    public int getColorBackground() {
        return colorBackground.getColor();
    }

    @Override
    public String toString() {
        return "CallToActionBar{" +
                "fontText=" + fontText +
                ", colorText=" + colorText +
                ", colorBackground=" + colorBackground +
                '}';
    }
}
