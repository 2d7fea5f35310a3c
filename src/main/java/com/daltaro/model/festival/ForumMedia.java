/*
 * Describes one forum media item: its type string, pixel size, URL, thumbnail URL and aspect ratio
 * parts. A static helper maps an aspect ratio pair to a fixed float from a lookup table.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

public class ForumMedia extends Entity {

    private static final long serialVersionUID = -5354262315786554034L;

    private String type;
    /**
     * Width, height and both aspect ratio parts are primitive ints, so any of them missing from
     * the payload reads as 0.
     */
    private int width;
    private int height;
    private String url;

    /**
     * Only the thumbnail URL has a snake_case key. The other fields, including aspectRatioWidth
     * and aspectRatioHeight, bind by their exact field names.
     */
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    private int aspectRatioWidth;

    private int aspectRatioHeight;

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getAspectRatioHeight() {
        return aspectRatioHeight;
    }

    public int getAspectRatioWidth() {
        return aspectRatioWidth;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The ratio pair is matched exactly, without reducing it, and any pair not in the table
     * returns 0.67. For example, 16 and 9 give 0.64 and 9 and 16 give 0.36, while 2 and 2 fall
     * through to 0.67 even though 1 and 1 give 0.48.
     */
    public static float getPercentageForRatio(final int widthRatio, final int heightRatio) {
        if (widthRatio == 1 && heightRatio == 1) {
            return 0.48F;
        } else if (widthRatio == 2 && heightRatio == 3) {
            return 0.39F;
        } else if (widthRatio == 3 && heightRatio == 2) {
            return 0.58F;
        } else if (widthRatio == 3 && heightRatio == 4) {
            return 0.41F;
        } else if (widthRatio == 4 && heightRatio == 3) {
            return 0.55F;
        } else if (widthRatio == 4 && heightRatio == 5) {
            return 0.42F;
        } else if (widthRatio == 5 && heightRatio == 4) {
            return 0.53F;
        } else if (widthRatio == 9 && heightRatio == 16) {
            return 0.36F;
        } else if (widthRatio == 16 && heightRatio == 9) {
            return 0.64F;
        } else {
            return 0.67F;
        }
    }

    @Override
    public String toString() {
        // Prints all seven fields, including both aspect ratio parts, and quotes the three
        // strings.
        return "ForumMedia{" +
                "type='" + type + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", url='" + url + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", aspectRatioWidth=" + aspectRatioWidth +
                ", aspectRatioHeight=" + aspectRatioHeight +
                '}';
    }

}
