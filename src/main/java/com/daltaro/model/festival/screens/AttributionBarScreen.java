/*
 * Styles the username in an attribution bar with a font and a color, each read from a dotted JSON
 * key.
 */
package com.daltaro.model.festival.screens;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class AttributionBarScreen extends Entity {

    private static final long serialVersionUID = -2847224874169844084L;

    @JsonProperty("font.username")
    private Font fontUsername;

    @JsonProperty("color.username")
    private Color colorUsername;

    public Font getFontUsername() {
        return fontUsername;
    }

    /**
     * Unwraps the Color to an int through getColor, so a missing color.username value throws a
     * NullPointerException rather than returning a default.
     */
    public int getColorUsername() {
        return colorUsername.getColor();
    }

    @Override
    public String toString() {
        return "AttributionBarScreen{" +
                "fontUsername=" + fontUsername +
                ", colorUsername=" + colorUsername +
                '}';
    }
}
