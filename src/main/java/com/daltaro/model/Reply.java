/*
 * Immutable value handed to the composer; it does not extend Entity, so it is neither Serializable
 * nor read from JSON.
 */
package com.daltaro.model;

/**
 * What the composer needs to answer a post or a chat message: the author to address and, for a
 * chat message, the author's id and the quoted text.
 */
public class Reply {

    private final String userId;

    private final String username;

    private final String message;

    /**
     * For answering a post: only the author is set, and userId and message are null.
     */
    public Reply(String username) {
        this(null, username, null);
    }

    public Reply(String userId, String username, String message) {
        this.userId = userId;
        this.username = username;
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
