/*
 * Holds a button's styling for its enabled and disabled states: a background and a foreground
 * color for each state, a border color and width, label text and font, clickability and tracking
 * data. Jackson fills the values from dotted JSON keys. The class has no setters, so its public
 * API cannot change an instance after parsing.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

public class ButtonColor extends Entity {

    private static final long serialVersionUID = -5486604377885371430L;

    @JsonProperty("color.background")
    private Color backgroundColor;

    @JsonProperty("color.background.disabled")
    private Color backgroundColorDisabled;

    private boolean clickable;

    @JsonProperty("color.border")
    private Color colorBorder;

    @JsonProperty("color.foreground")
    private Color foregroundColor;

    @JsonProperty("color.foreground.disabled")
    private Color foregroundColorDisabled;

    private String id;

    private String name;

    @JsonProperty("text.button")
    private String text;

    @JsonProperty("font.text.button")
    private Font textFont;

    private Tracking tracking;

    /**
     * As an int, the width defaults to 0 when the key is absent, but getColorBorder still requires
     * "color.border" to be present.
     */
    @JsonProperty("width.border")
    private int widthBorder;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Each int color getter here calls getColor on its Color field without a null check, so the
     * matching JSON key must be present. getColorBorder follows the same rule, unlike the Button
     * version, which falls back to 0.
     */
    public int getBackgroundColor() {
        return backgroundColor.getColor();
    }

    public int getForegroundColor() {
        return foregroundColor.getColor();
    }

    public int getForegroundColorDisabled() {
        return foregroundColorDisabled.getColor();
    }

    public int getBackgroundColorDisabled() {
        return backgroundColorDisabled.getColor();
    }

    public Font getTextFont() {
        return textFont;
    }

    public String getText() {
        return text;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public int getWidthBorder() {
        return widthBorder;
    }

    public int getColorBorder() {
        return colorBorder.getColor();
    }

    /**
     * Prints the wrapped Color objects, not the int values the getters return.
     */
    @Override
    public String toString() {
        return "ButtonColor{"
                + "backgroundColor=" + backgroundColor
                + ", backgroundColorDisabled=" + backgroundColorDisabled
                + ", clickable=" + clickable
                + ", colorBorder=" + colorBorder
                + ", foregroundColor=" + foregroundColor
                + ", foregroundColorDisabled=" + foregroundColorDisabled
                + ", id='" + id + '\''
                + ", name='" + name + '\''
                + ", text='" + text + '\''
                + ", textFont=" + textFont
                + ", tracking=" + tracking
                + ", widthBorder=" + widthBorder
                + '}';
    }
}
