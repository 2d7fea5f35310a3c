/*
 * Configuration for a quick tour component read from JSON: name, id, background, two buttons, an
 * indicator image, label text with its font and color, and tracking data. Dotted keys such as
 * "button.go.vip" are flat property names in the JSON, not nested objects. Getters return the
 * parsed objects as they are, except the label color, which is unwrapped to an int.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.Button;

public class QuickTour extends Component
{
    private static final long serialVersionUID = -7059460081922676335L;

    private String name;

    private String id;

    private Background background;

    @JsonProperty("button.explore.first")
    private Button buttonExploreFirst;

    @JsonProperty("button.go.vip")
    private Button buttonGoVip;

    @JsonProperty("image.indicator")
    private TemplateImage imageIndicator;

    @JsonProperty("label.text")
    private String labelText;

    @JsonProperty("label.font")
    private Font labelFont;

    @JsonProperty("label.color")
    private Color labelColor;

    private Tracking tracking;

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    public Background getBackground()
    {
        return background;
    }

    public String getLabelText()
    {
        return labelText;
    }

    public Font getLabelFont()
    {
        return labelFont;
    }

    /**
     * Unwraps the Color on each call; JSON without "label.color" leaves the field null, and this
     * call then throws NullPointerException.
     */
    public int getLabelColor()
    {
        return labelColor.getColor();
    }

    public TemplateImage getImageIndicator()
    {
        return imageIndicator;
    }

    public Button getButtonExploreFirst()
    {
        return buttonExploreFirst;
    }

    public Button getButtonGoVip()
    {
        return buttonGoVip;
    }

    public Tracking getTracking()
    {
        return tracking;
    }

    @Override
    public String toString()
    {
        // Prints buttonGoVip under the label buttonGoVipReference and leaves no other field out.
        return "QuickTour{" +
                "background=" + background +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", buttonExploreFirst=" + buttonExploreFirst +
                ", buttonGoVipReference='" + buttonGoVip + '\'' +
                ", imageIndicator=" + imageIndicator +
                ", labelText='" + labelText + '\'' +
                ", labelFont=" + labelFont +
                ", labelColor=" + labelColor +
                ", tracking=" + tracking +
                '}';
    }
}
