/*
 * Jackson-mapped styling for a text post screen: link and text colors, a text font and a
 * background image reference, each read from a dotted JSON key such as "color.link". The color
 * getters unwrap the parsed Color objects into plain ints through getColor.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TextPostScreen extends Entity {

    private static final long serialVersionUID = 1240076931451228319L;

    @SuppressWarnings("unused")
    @JsonProperty("color.link")
    private Color colorLink;

    @SuppressWarnings("unused")
    @JsonProperty("color.textpost")
    private Color colorTextPost;

    @SuppressWarnings("unused")
    @JsonProperty("font.textpost")
    private Font fontTextPost;

    /**
     * Package-private rather than private, so other classes in com.daltaro.model can read it
     * without the getter.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("backgroundImage.textpost")
    String stageBackgroundImage;

    // Public Methods
    // region
    public int getColorLink() {
        // colorLink has no default value, so this throws NullPointerException when the JSON had no
        // "color.link" key.
        return colorLink.getColor();
    }

    public int getColorTextPost() {
        // Same as getColorLink: a missing "color.textpost" key leaves colorTextPost null, and this
        // call then throws.
        return colorTextPost.getColor();
    }

    public Font getFontTextPost() {
        return fontTextPost;
    }

    public String getStageBackgroundImage() {
        return stageBackgroundImage;
    }

    @Override
    public String toString() {
        return "TextPostScreen{" +
                "colorLink=" + colorLink +
                ", colorTextPost=" + colorTextPost +
                ", fontTextPost=" + fontTextPost +
                ", stageBackgroundImage='" + stageBackgroundImage + '\'' +
                '}';
    }

    // endregion
}
