/*
 * Describes a media asset's data, duration, size, image URL and type as a mutable Component. It
 * supplies its width through the WidthAsset interface, so callers can size it without knowing the
 * concrete class.
 */
package com.daltaro.model.festival;

import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Component;

public class Asset extends Component implements WidthAsset {

    private static final long serialVersionUID = -476196441264747705L;

    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly without the setters.
     */
    String data;

    int duration;

    int height;

    /**
     * This is the only field of this class annotated as a class invariant.
     */
    @ClassInvariant
    String image_url;

    String type;

    int width;

    public String getData() {
        return data;
    }

    public int getDuration() {
        return duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Satisfies WidthAsset by returning the stored width, which stays 0 until set.
     */
    @Override
    public int getWidth() {
        return width;
    }

    public String getImageUrl() {
        return image_url;
    }

    public int getHeight() {
        return height;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public String toString() {
        return "Asset{" +
                "data='" + data + '\'' +
                ", duration=" + duration +
                ", height=" + height +
                ", image_url='" + image_url + '\'' +
                ", type='" + type + '\'' +
                ", width=" + width +
                '}';
    }
}
