/*
 * Read-only view of one notification entry; all four fields are filled only by Jackson and stay
 * null when their key is absent.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the user's notification list. "created_at" is a time in milliseconds, sent as a
 * string; "deep_link" is opened when the entry is tapped.
 */
public class Notification extends Entity {

    private static final long serialVersionUID = 4680435873955636999L;

    @JsonProperty("subject")
    private String subject;

    /**
     * Stored as sent; turning it into milliseconds happens wherever it is read, and nothing here
     * checks that it is numeric.
     */
    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("deep_link")
    private String deepLink;

    @JsonProperty("created_by")
    private CreatedBy createdBy;

    public String getSubject() {
        return subject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public CreatedBy getCreatedBy() {
        return createdBy;
    }
}
