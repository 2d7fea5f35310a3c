/*
 * A Component subclass describing a toast: a name, a background, and a title font and color read
 * from the flat "font.title" and "color.title" keys. The title color is exposed as a raw int, not
 * as a Color.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Component;
import com.daltaro.model.Font;

public class ErrorToast extends Component {
    private static final long serialVersionUID = 1127860503496470772L;

    /**
     * These fields are package-private and have no setters, so code in this package can read or
     * assign them directly.
     */
    String name;
    Background background;

    @JsonProperty("font.title")
    Font fontTitle;

    @JsonProperty("color.title")
    Color colorTitle;

    public String getName() {
        return name;
    }

    public Background getBackground() {
        return background;
    }

    public Font getFontTitle() {
        return fontTitle;
    }

    /**
     * Unlike the other getters, this unwraps the Color to its int through getColor(), so
     * colorTitle must be non-null before it is called.
     */
    public int getColorTitle() {
        return colorTitle.getColor();
    }

    @Override
    public String toString() {
        return "ErrorToast{" +
                "name='" + name + '\'' +
                ", background=" + background +
                ", fontTitle=" + fontTitle +
                ", colorTitle=" + colorTitle +
                '}';
    }

}
