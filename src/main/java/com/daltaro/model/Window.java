/*
 * Jackson-mapped window entry: a background, a destination Room, title and subtitle text with
 * their colors and fonts, a VIP flag, a swipe/lock/none indicator and Tracking lists. A nested
 * Builder creates windows in code but sets only destination, vip, tracking and id. Its build
 * method runs AppUtils.checkClassInvariants on the result, while buildWithoutValidation skips that
 * check. getIndicator treats a missing indicator as swipe.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.festival.FestivalBuilder;
import com.daltaro.model.room.Room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Window extends Entity {

    private static final long serialVersionUID = 1903195814998930170L;

    /**
     * These are the indicator values; the source-retained SwipeIndicatorType annotation at the
     * bottom marks where they are expected.
     */
    public static final String INDICATOR_SWIPE = "swipe";
    public static final String INDICATOR_LOCK = "lock";
    public static final String INDICATOR_NONE = "none";

    private Background background;

    private Room destination;

    private String id;

    private String indicator;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("menu.title")
    private String menuTitle;

    private boolean vip;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subtitle.color")
    private Color subtitleColor = new Color();

    private List<String> subtitles;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subtitle.font")
    private Font subtitleFont;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("title.color")
    private Color titleColor = new Color();

    private String title;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("title.font")
    private Font titleFont;

    private Tracking tracking;

    // Public Methods
    // region

    public Background getBackground() {
        return background;
    }

    public Room getDestination() {
        return destination;
    }

    public String getId() {
        return id;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public int getSubtitleColor() {
        return subtitleColor.getColor();
    }

    public Font getSubtitleFont() {
        return subtitleFont;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor.getColor();
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public boolean isVip() {
        return vip;
    }

    public String getIndicator() {
        // A missing or empty indicator reads as INDICATOR_SWIPE; any other string, even one
        // outside the three constants, is returned unchanged.
        return AppUtils.isEmpty(indicator) ? INDICATOR_SWIPE : indicator;
    }

    @Override
    public String toString() {
        return "Window{" +
                "background=" + background +
                ", destination=" + destination +
                ", id='" + id + '\'' +
                ", indicator='" + indicator + '\'' +
                ", menuTitle='" + menuTitle + '\'' +
                ", vip=" + vip +
                ", subtitleColor=" + subtitleColor +
                ", subtitles=" + subtitles +
                ", subtitleFont=" + subtitleFont +
                ", titleColor=" + titleColor +
                ", title='" + title + '\'' +
                ", titleFont=" + titleFont +
                ", tracking=" + tracking +
                '}';
    }

    // endregion

    public static class Builder extends FestivalBuilder<Window> {

        /**
         * Holds values until a build call copies them into a new Window; fields the Builder has no
         * setter for keep their Window defaults.
         */
        private Room room;
        private boolean vip;
        private Tracking tracking;
        private String id;

        public Builder() {

        }

        @Override
        public Window build() {
            // Builds first, then validates, so build and buildWithoutValidation always produce the
            // same fields.
            Window window = buildWithoutValidation();

            AppUtils.checkClassInvariants(window);

            return window;
        }

        @Override
        public Window buildWithoutValidation() {
            Window window = new Window();
            // The nested Builder can assign Window's private fields directly, so Window needs no
            // setters for these values.
            window.destination = room;
            window.vip = vip;
            window.tracking = tracking;
            window.id = id;
            return window;
        }

        @Override
        public Window emptyBuild() {
            // Ignores every value set on this Builder and returns a Window with only field
            // defaults.
            return new Window();
        }

        public Builder setDestination(Room room) {
            // Each setter returns this so calls can be chained before build.
            this.room = room;
            return this;
        }

        public Builder setVip(boolean vip) {
            this.vip = vip;
            return this;
        }

        public Builder setTracking(Tracking tracking) {
            this.tracking = tracking;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

    }

    //  Retention Policies
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwipeIndicatorType {
    }
}
