/*
 * Describes a multi-screen selector style read from JSON. The value of the "name" property picks
 * which of three subclasses Jackson builds, and a missing name yields the plain base class. The
 * base carries only a background. Each subclass adds a text color and a secondary accent color,
 * stored as Color objects and handed out as int values through Color.getColor().
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, 
        include = JsonTypeInfo.As.PROPERTY, 
        defaultImpl = MultiScreenSelector.class,
        property = "name")
@JsonSubTypes({
    // Each name string must match the JSON value exactly; for example
    // "rounded.multiScreenSelector" yields RoundedMultiScreenSelector, and a new subclass is only
    // chosen once it is listed here.
    @JsonSubTypes.Type(value = MultiScreenSelector.BasicMultiScreenSelector.class, name = "basic.multiScreenSelector"),
    @JsonSubTypes.Type(value = MultiScreenSelector.TextBarScreenSelector.class, name = "textbar.multiScreenSelector"),
    @JsonSubTypes.Type(value = MultiScreenSelector.RoundedMultiScreenSelector.class, name = "rounded.multiScreenSelector"),
})
public class MultiScreenSelector extends Entity
{
    static final long serialVersionUID = 3987074889046637685L;

    // Shared by every subtype; it stays null when the JSON has no background.
    private Background background;

    public Background getBackground()
    {
        return background;
    }

    @Override
    public String toString()
    {
        return "MultiScreenSelector{" +
                "background=" + background +
                '}';
    }

    // The three subclasses carry the same two colors under the same JSON keys and differ only in
    // their type name and toString label.
    public static class BasicMultiScreenSelector extends MultiScreenSelector
    {
        static final long serialVersionUID = 5849303679135778400L;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.accent.secondary")
        private Color colorAccentSecondary;

        /**
         * Unwraps the Color to an int on each call; if "color.text" was absent the field is null
         * and this throws NullPointerException, as does the accent getter below.
         */
        public int getColorText()
        {
            return colorText.getColor();
        }

        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

        /**
         * Leaves out the inherited background, so it does not show in this output.
         */
        @Override
        public String toString()
        {
            return "BasicMultiScreenSelector{" +
                    "colorText=" + colorText +
                    ", colorAccentSecondary=" + colorAccentSecondary +
                    "}";
        }
    }

    public static class RoundedMultiScreenSelector extends MultiScreenSelector
    {
        private static final long serialVersionUID = 7766393731912567152L;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.accent.secondary")
        private Color colorAccentSecondary;

        public int getColorText()
        {
            return colorText.getColor();
        }

        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

        @Override
        public String toString()
        {
            return "RoundedMultiScreenSelector{" +
                    "colorText=" + colorText +
                    ", colorAccentSecondary=" + colorAccentSecondary +
                    '}';
        }
    }

    public static class TextBarScreenSelector extends MultiScreenSelector
    {
        private static final long serialVersionUID = 7758885968886278303L;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.accent.secondary")
        private Color colorAccentSecondary;

        public int getColorText()
        {
            return colorText.getColor();
        }

        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

        @Override
        public String toString()
        {
            return "TextBarScreenSelector{" +
                    "colorText=" + colorText +
                    ", colorAccentSecondary=" + colorAccentSecondary +
                    '}';
        }
    }
}
