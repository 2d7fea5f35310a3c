/*
 * Holds one colour read from template JSON and turns its four channels into the packed ARGB int
 * that Android views take.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A template colour: {"red", "green", "blue", "alpha"}, each 0-255. A colour that is left out
 * stays all zero, which the UI treats as "use the app's own colour resource".
 */
public class Color extends Entity {

    private static final long serialVersionUID = 9201733396256967620L;

    @JsonProperty("red")
    private int red;

    @JsonProperty("green")
    private int green;

    @JsonProperty("blue")
    private int blue;

    @JsonProperty("alpha")
    private int alpha;

    public Color() {
    }

    /**
     * @return the colour as an ARGB int for setTextColor and setBackgroundColor.
     */
    public int getColor() {
        // argb takes alpha first, then red, green and blue; e.g. alpha 255, red 255 and the rest 0
        // give 0xFFFF0000, and a colour left out gives 0.
        return android.graphics.Color.argb(alpha, red, green, blue);
    }

    /**
     * @return the alpha, 0-255.
     */
    public int getAlpha() {
        return alpha;
    }
}
