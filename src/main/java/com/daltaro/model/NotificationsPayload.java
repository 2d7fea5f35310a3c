/*
 * Wraps the "notifications" array of one page; the list is null, not empty, when the key is
 * missing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A page of the notification list.
 */
public class NotificationsPayload extends Entity {

    private static final long serialVersionUID = -4606794781332578891L;

    @JsonProperty("notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
