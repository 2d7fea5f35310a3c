/*
 * Deprecated preview model read from JSON: a type, a data string, a background image, a list of
 * PreviewAsset items and a background color kept as the raw string. The asset list can be replaced
 * after loading through setAssets.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Deprecated
public class Preview extends Entity
{
    private static final long serialVersionUID = 5540494166828894908L;

    private Type type;
    private String data;
    @JsonProperty("background_image")
    private String backgroundImage;
    private List<PreviewAsset> assets;

    @JsonProperty("background_color")
    private String backgroundColor;

    public List<PreviewAsset> getAssets()
    {
        return assets;
    }

    public void setAssets(List<PreviewAsset> assets)
    {
        this.assets = assets;
    }

    public Type getType()
    {
        return type;
    }

    public String getData()
    {
        return data;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    /**
     * Converts the stored string on every call, so a malformed color surfaces here as
     * InvalidColorException rather than when the JSON is read.
     */
    public int getBackgroundColor() throws Asset.InvalidColorException
    {
        return Asset.convertColorString(backgroundColor);
    }

    @Override
    public String toString()
    {
        return "Preview{" +
                "type=" + type +
                ", data='" + data + '\'' +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", assets=" + assets +
                ", backgroundColor='" + backgroundColor + '\'' +
                '}';
    }
}
