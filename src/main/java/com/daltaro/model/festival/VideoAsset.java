/*
 * Describes one video rendition; getWidth also fulfils WidthAsset, so the rendition can be handled
 * through that interface alongside other assets that report a width.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * One encoding of a video: "data" is its URL (or local file), with its size and duration.
 */
public class VideoAsset extends Entity implements WidthAsset {

    private static final long serialVersionUID = -5645125555473927859L;

    @JsonProperty("data")
    private String data;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    /**
     * Read as a long and left at 0 when the key is absent; there is no setter, so only JSON fills
     * it.
     */
    @JsonProperty("duration")
    private long duration;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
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

    public long getDuration() {
        return duration;
    }
}
