/*
 * Jackson-mapped group of three windows (pre, active and post) together with start and end times
 * kept as decimal strings. getCurrentWindow compares AppUtils.getSessionValue against those times
 * to pick the window that applies now. It falls back to the active window when a time is zero or
 * missing, or when end is not after start. A nested Builder assembles groups in code, with build
 * adding AppUtils.checkClassInvariants on top of buildWithoutValidation.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.festival.FestivalBuilder;

public class WindowGroup extends Entity {

    private static final long serialVersionUID = 4512076460326493269L;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("active.window")
    private Window activeWindow;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("end.time")
    private String endTime;

    private String id;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private boolean presale;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("post.window")
    private Window postWindow;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("pre.window")
    private Window preWindow;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("start.time")
    private String startTime;

    // Public Methods
    // region
    public String getId() {
        return id;
    }

    /**
     * Private, so code outside this class reaches the pre and post windows only through
     * getCurrentWindow.
     */
    private Window getPreWindow() {
        return preWindow;
    }

    public Window getActiveWindow() {
        return activeWindow;
    }

    private Window getPostWindow() {
        return postWindow;
    }

    public Window getCurrentWindow() {
        return getCurrentWindowFromGroup();
    }

    public String getStartTime() {
        // A missing or empty time becomes "0", which areWindowTimestampsValid treats as invalid. A
        // non-numeric string makes Long.parseLong throw NumberFormatException in both private
        // methods.
        return AppUtils.isEmpty(startTime) ? "0" : startTime;
    }

    public String getEndTime() {
        return AppUtils.isEmpty(endTime) ? "0" : endTime;
    }

    public boolean isPresale() {
        return presale;
    }

    @Override
    public String toString() {
        return "WindowGroup{" +
                "activeWindow=" + activeWindow +
                ", endTime='" + endTime + '\'' +
                ", id='" + id + '\'' +
                ", presale=" + presale +
                ", postWindow=" + postWindow +
                ", preWindow=" + preWindow +
                ", startTime='" + startTime + '\'' +
                '}';
    }

    // endregion

    // Private Methods
    // region
    private boolean areWindowTimestampsValid() {
        long currentMs = AppUtils.getSessionValue();
        long startMs = Long.parseLong(getStartTime());
        long endMs = Long.parseLong(getEndTime());

        // Any zero, whether from the session value or from a missing time, marks the whole range
        // as unusable.
        boolean hasValidTimestamps = currentMs != 0 && startMs != 0 && endMs != 0;

        // End must be strictly after start; equal times count as invalid.
        return hasValidTimestamps && endMs > startMs;
    }

    // Picks the pre, active or post window depending on where the current time falls
    private Window getCurrentWindowFromGroup() {
        long currentMs = AppUtils.getSessionValue();
        long startMs = Long.parseLong(getStartTime());
        long endMs = Long.parseLong(getEndTime());

        // An invalid range always yields the active window, which may itself be null if
        // "active.window" was absent.
        if (!areWindowTimestampsValid()) {
            return getActiveWindow();
        }

        // Example with start 1000 and end 2000: a current value of 999 gives the pre window, 1000
        // and 1999 give the active one, and 2000 gives the post one. The range is half-open, so
        // end belongs to the post window.
        if (currentMs < startMs) {
            return getPreWindow();
        } else if (currentMs >= startMs && currentMs < endMs) {
            return getActiveWindow();
        } else {
            return getPostWindow();
        }
    }
    // endregion

    public static class Builder extends FestivalBuilder<WindowGroup> {

        private boolean presale;
        private Window preWindow;
        private Window activeWindow;
        private Window postWindow;
        private String startTime;
        private String endTime;
        private String id;

        public Builder() {

        }

        @Override
        public WindowGroup build() {
            // Named window but it is a WindowGroup; validation runs after every field has been
            // copied.
            WindowGroup window = buildWithoutValidation();

            AppUtils.checkClassInvariants(window);

            return window;
        }

        @Override
        public WindowGroup buildWithoutValidation() {
            // Copies all seven builder values, including null times, which the getters later read
            // as "0".
            WindowGroup window = new WindowGroup();
            window.id = id;
            window.preWindow = preWindow;
            window.activeWindow = activeWindow;
            window.postWindow = postWindow;
            window.startTime = startTime;
            window.endTime = endTime;
            window.presale = presale;
            return window;
        }

        @Override
        public WindowGroup emptyBuild() {
            // Ignores the Builder's values and returns a group whose fields are all unset.
            return new WindowGroup();
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setPreWindow(Window preWindow) {
            this.preWindow = preWindow;
            return this;
        }

        public Builder setPresale(boolean presale) {
            this.presale = presale;
            return this;
        }

        public Builder setActiveWindow(Window activeWindow) {
            this.activeWindow = activeWindow;
            return this;
        }

        public Builder setPostWindow(Window postWindow) {
            this.postWindow = postWindow;
            return this;
        }

        public Builder setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

    }
}
