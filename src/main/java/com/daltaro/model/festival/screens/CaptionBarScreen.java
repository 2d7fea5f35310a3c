/*
 * Holds caption styling read from dotted JSON keys: one font, plus colors for the caption text,
 * its background and its text container. The font getter returns the object as stored, while each
 * color getter unwraps its Color to an int.
 */
package com.daltaro.model.festival.screens;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class CaptionBarScreen extends Entity {

    private static final long serialVersionUID = -483048294482015708L;

    @JsonProperty("font.caption")
    private Font fontCaption;

    @JsonProperty("color.caption")
    private Color colorCaption;

    @JsonProperty("color.background.caption")
    private Color colorBackgroundCaption;

    @JsonProperty("color.textContainer.caption")
    private Color colorTextContainerCaption;

    public Font getFontCaption() {
        return fontCaption;
    }

    /**
     * Like the other two color getters, this calls getColor without a null check, so it throws if
     * the JSON lacked its key.
     */
    public int getColorCaption() {
        return colorCaption.getColor();
    }

    public int getColorBackgroundCaption() {
        return colorBackgroundCaption.getColor();
    }

    public int getColorTextContainerCaption() {
        return colorTextContainerCaption.getColor();
    }

    @Override
    public String toString() {
        return "CaptionBarScreen{" +
                "fontCaption=" + fontCaption +
                ", colorCaption=" + colorCaption +
                ", colorBackgroundCaption=" + colorBackgroundCaption +
                ", colorTextContainerCaption=" + colorTextContainerCaption +
                '}';
    }
}
