/*
 * Read-only text, font and color settings for a button, including a confirmation title and body.
 * The settings are bound from flat JSON keys. With Jackson, the dots in names such as "text.title"
 * are literal parts of the key, not nested paths.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class EndVipButton extends Entity {
    /**
     * A fixed version ID keeps Java serialization of stored instances compatible as long as the
     * field layout stays in step with it.
     */
    private static final long serialVersionUID = -1734571198065584293L;

    /**
     * There are no setters, so every field is filled only by Jackson writing to the annotated
     * private fields during deserialization.
     */
    @JsonProperty("text.title")
    private String textTitle;
    
    @JsonProperty("text.confirmation.title")
    private String textConfirmationTitle;
    
    /**
     * Bound to "text.confirmation.body". Its getter is getGetTextConfirmationBody, and toString
     * labels it with this field name.
     */
    @JsonProperty("text.confirmation.body")
    private String getTextConfirmationBody;
    
    @JsonProperty("font.title")
    private Font fontTitle;
    
    @JsonProperty("color.title")
    private Color colorTitle;
    
    @JsonProperty("color.background")
    private Color colorBackground;

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextConfirmationTitle() {
        return textConfirmationTitle;
    }

    public String getGetTextConfirmationBody() {
        return getTextConfirmationBody;
    }

    public Color getColorTitle() {
        return colorTitle;
    }

    public Font getFontTitle() {
        return fontTitle;
    }

    public Color getColorBackground() {
        return colorBackground;
    }

    @Override
    public String toString() {
        // Prints every field, quoting the three strings, so a null string shows as 'null' in
        // single quotes.
        return "EndVipButton{" +
                "textTitle='" + textTitle + '\'' +
                ", textConfirmationTitle='" + textConfirmationTitle + '\'' +
                ", getTextConfirmationBody='" + getTextConfirmationBody + '\'' +
                ", fontTitle=" + fontTitle +
                ", colorTitle=" + colorTitle +
                ", colorBackground=" + colorBackground +
                '}';
    }
}
