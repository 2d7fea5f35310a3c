/*
 * Describes an animated image available both as a GIF and as an MP4, with sizes, frame count,
 * dimensions, thumbnails and a remote id read from JSON. Equality and hashing look only at the MP4
 * URL, so two instances with the same mp4Url count as the same image whatever their other fields
 * hold.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GifImage extends Entity {
    private static final long serialVersionUID = -762788145817352340L;

    @JsonProperty("gif_url") private String gifUrl;
    @JsonProperty("gif_size") private int gifSize;

    @JsonProperty("mp4_url") private String mp4Url;
    @JsonProperty("mp4_size") private int mp4Size;
    private int frames;
    private int width;
    private int height;

    @JsonProperty("thumbnail") private String thumbnail;
    @JsonProperty("thumbnail_still") private String thumbnailStill;

    @JsonProperty("remote_id") private String remoteId;

    public String getGifUrl() {
        return gifUrl;
    }

    public int getGifSize() {
        return gifSize;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public int getMp4Size() {
        return mp4Size;
    }

    public int getFrames() {
        return frames;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width and height are the only fields with setters, so they can be adjusted after parsing.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailStill() {
        return thumbnailStill;
    }

    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public String toString() {
        return "GIFImage{" +
            "gifUrl='" + gifUrl + '\'' +
            ", gifSize=" + gifSize +
            ", mp4Url='" + mp4Url + '\'' +
            ", mp4Size=" + mp4Size +
            ", frames=" + frames +
            ", width=" + width +
            ", height=" + height +
            ", thumbnail='" + thumbnail + '\'' +
            ", thumbnailStill='" + thumbnailStill + '\'' +
            ", remoteId='" + remoteId + '\'' +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;

        // The same reference is always equal; for any other GifImage only the mp4Url values are
        // compared.
        if (this != o) {
            if (o == null || !(o instanceof GifImage)) {
                isEqual = false;
            } else {
                // Example: two images with mp4Url "a.mp4" but different gifUrl values are equal,
                // two with null mp4Url are equal, and null against "a.mp4" is not.
                if (mp4Url != null) {
                    GifImage gifImage = (GifImage)o;
                    isEqual = mp4Url.equals(gifImage.mp4Url);
                } else if (((GifImage)o).mp4Url != null) {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal images share mp4Url and so get the same hash, and a null mp4Url
        // hashes to 0.
        return mp4Url != null ? mp4Url.hashCode() : 0;
    }
}
