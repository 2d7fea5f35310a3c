/*
 * Holds one template image, filled from JSON: a URL or asset name, a scale, a tint color and an
 * optional set of alternative images of the same type.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

public class TemplateImage extends Entity {

    static final long serialVersionUID = -6200039423017622415L;

    @JsonProperty("imageURL")
    private String imageUrl;

    private int scale;

    private Color tintColor;

    /**
     * Nested TemplateImage entries. When present, TemplateImageHelper picks one by screen density
     * instead of using imageUrl.
     */
    private List<TemplateImage> imageSet;

    @JsonSetter("imageUrl") // also accepts the "imageUrl" spelling of the key
    public void setAsset(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getScale() {
        return scale;
    }

    public Color getTintColor() {
        return tintColor;
    }

    public void setImageSet(List<TemplateImage> imageSet) {
        this.imageSet = imageSet;
    }

    public List<TemplateImage> getImageSet() {
        return imageSet;
    }

    @Override
    public String toString() {
        return "TemplateImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", scale=" + scale +
                ", tintColor=" + tintColor +
                ", imageSet=" + imageSet +
                '}';
    }
}
