/*
 * Plain holder of one legacy preview image, its URL, kind and pixel size, with setters so code can
 * build or adjust it outside JSON.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One image of a legacy preview.
 */
@Deprecated
public class PreviewAsset extends Entity {

    private static final long serialVersionUID = 8382947127625454730L;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("type")
    private String type;

    /**
     * width and height stay 0 when the JSON omits them, so anything that derives an aspect ratio
     * from them has to allow for a zero.
     */
    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
