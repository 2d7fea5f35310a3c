/*
 * Holds one sticker tray as read from JSON: its name, the endpoint for its default content under
 * the "default.content.endpoint" key, and its tracking data, exposed through getters and printed
 * by toString.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StickerTray extends Entity {

    private static final long serialVersionUID = 5579618506609056601L;

    private String name;

    @JsonProperty("default.content.endpoint")
    private String defaultContentEndpoint;

    @ClassInvariant
    private Tracking tracking;

    public String getName() {
        return name;
    }

    public String getDefaultContentEndpoint() {
        return defaultContentEndpoint;
    }

    public Tracking getTracking() {
        return tracking;
    }

    @Override
    public String toString() {
        return "StickerTray{" +
                "name='" + name + '\'' +
                ", defaultContentEndpoint='" + defaultContentEndpoint + '\'' +
                ", tracking=" + tracking +
                '}';
    }
}
