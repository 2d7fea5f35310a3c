/*
 * Holds a post preview that may carry media, text and a user URL, plus an optimistic placeholder
 * made of a bitmap and its width and height. Instances come from the no-argument constructor and
 * setters, or from Preview.Builder, whose private-constructor path copies all seven builder
 * fields. build() then passes the object to AppUtils.checkClassInvariants,
 * buildWithoutValidation() skips that call, and emptyBuild() discards the builder's values.
 */
package com.daltaro.model.festival;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.daltaro.AppUtils;
import com.daltaro.model.Entity;

public class Preview extends Entity {
    /**
     * Generated serialVersionUID.
     */
    private static final long serialVersionUID = -7145378658766126880L;

    /**
     * Public string constants for callers; type is a plain String, so setType and the builder
     * accept any value, these included.
     */
    public static final String MEDIA = "media";
    public static final String URL = "url";
    public static final String TEXT = "text";
    public static final String OPTIMISTIC = "optimistic";

    private Media media;

    /**
     * Primitive, so 0 until set; only the builder assigns the optimistic width and height, since
     * Preview has no setters for them.
     */
    private int optimisticHeight;

    @JsonIgnore
    private transient Bitmap optimisticPostBitmap;

    private int optimisticWidth;

    private Text text;

    @Type
    private String type;

    private UserUrl url;

    public Preview() {
        super();
    }

    /**
     * Copies the bitmap reference too, so a built preview holds the same Bitmap object as its
     * builder.
     */
    private Preview(Builder builder) {
        this.media = builder.media;
        this.optimisticHeight = builder.optimisticHeight;
        this.optimisticPostBitmap = builder.optimisticPostBitmap;
        this.optimisticWidth = builder.optimisticWidth;
        this.text = builder.text;
        this.type = builder.type;
        this.url = builder.url;
    }

    /**
     * Package-private, unlike setMedia, so only code in this package can read the media.
     */
    Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public int getOptimisticHeight() {
        return optimisticHeight;
    }

    public Bitmap getOptimisticPostBitmap() {
        return optimisticPostBitmap;
    }

    public void setOptimisticPostBitmap(Bitmap optimisticPostBitmap) {
        this.optimisticPostBitmap = optimisticPostBitmap;
    }

    public int getOptimisticWidth() {
        return optimisticWidth;
    }

    @Type
    public String getType() {
        return type;
    }

    public void setType(String type) {
        @Type
        String localType = type;
        this.type = localType;
    }

    public UserUrl getUrl() {
        return url;
    }

    public void setText(Text text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Preview{" +
                "media=" + media +
                ", optimisticHeight=" + optimisticHeight +
                ", optimisticPostBitmap=" + optimisticPostBitmap +
                ", optimisticWidth=" + optimisticWidth +
                ", text=" + text +
                ", type='" + type + '\'' +
                ", url=" + url +
                '}';
    }

    public @interface Type {
    }

    public static class Builder extends FestivalBuilder<Preview> {
        private Media media;

        private int optimisticHeight;

        private Bitmap optimisticPostBitmap;

        private int optimisticWidth;

        private Text text;

        @Type
        private String type;

        private UserUrl url;

        public Preview build() {
            return AppUtils.checkClassInvariants(new Preview(this));
        }

        public Preview buildWithoutValidation() {
            return new Preview(this);
        }

        /**
         * Uses the no-argument constructor, so every value set on this builder is discarded.
         */
        public Preview emptyBuild() {
            return new Preview();
        }

        public Builder media(Media media) {
            this.media = media;
            return this;
        }

        public Builder optimisticHeight(int optimisticHeight) {
            this.optimisticHeight = optimisticHeight;
            return this;
        }

        public Builder optimisticPostBitmap(Bitmap optimisticPostBitmap) {
            this.optimisticPostBitmap = optimisticPostBitmap;
            return this;
        }

        public Builder optimisticWidth(int optimisticWidth) {
            this.optimisticWidth = optimisticWidth;
            return this;
        }

        public Builder text(Text text) {
            this.text = text;
            return this;
        }

        public Builder type(@Type String type) {
            this.type = type;
            return this;
        }

        public Builder url(UserUrl url) {
            this.url = url;
            return this;
        }
    }
}
