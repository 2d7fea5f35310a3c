/*
 * Holds a GIF tray's name and its default content endpoint, both read from JSON.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GifTray extends Entity {

    /** The unique serializable id for this class. */
    static final long serialVersionUID = -6200039423017622415L;

    //--- Members ------------------------------------------------------------------------------------------------
    private String name;
    /**
     * The JSON key contains dots and is matched as one literal name, not as nested objects.
     */
    @JsonProperty("default.content.endpoint") private String defaultContentEndpoint;

    //--- Getters ------------------------------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    public String getDefaultContentEndpoint() {
        return defaultContentEndpoint;
    }

    @Override
    public String toString() {
        // Wraps both values in quotes, so a missing value prints as 'null'.
        return "GifTray{" +
            "name='" + name + '\'' +
            ", defaultContentEndpoint='" + defaultContentEndpoint + '\'' +
            '}';
    }
}
