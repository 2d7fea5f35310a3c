/*
 * Read-only pair filled from JSON; title and key stay null when missing, so the key should be
 * checked before it is used to store a setting.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * One switch of the push notification settings: its label and the device preference key it sets.
 */
public class PushNotificationItem extends Entity {

    private static final long serialVersionUID = -3284984056210423884L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("key")
    private String key;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }
}
