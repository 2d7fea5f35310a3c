/*
 * Holds a close button's settings as read from JSON: a name, an id, background and foreground
 * colours, a foreground image, tracking data and a clickable flag. It has getters only, so its
 * fields are filled through the JSON mapping, and toString prints every field.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CloseButton extends Entity
{
    String                              name;
    String                              id;

    /**
     * The JSON key contains dots, so it can't match the field name by itself; the annotation binds
     * the two, as it does for the other two annotated fields below.
     */
    @JsonProperty( "color.background" )
    Color colorBackground;

    @JsonProperty( "image.foreground" )
    TemplateImage imageForeground;

    @JsonProperty( "color.foreground" )
    Color colorForeground;

    Tracking tracking;

    boolean clickable;

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    public Color getColorBackground()
    {
        return colorBackground;
    }

    public TemplateImage getImageForeground()
    {
        return imageForeground;
    }

    public Color getColorForeground()
    {
        return colorForeground;
    }

    public Tracking getTracking()
    {
        return tracking;
    }

    public boolean isClickable()
    {
        return clickable;
    }

    @Override
    public String toString()
    {
        return "CloseButton{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", colorBackground=" + colorBackground +
                ", imageForeground=" + imageForeground +
                ", colorForeground=" + colorForeground +
                ", tracking=" + tracking +
                ", clickable=" + clickable +
                '}';
    }
}
