/*
 * Extends the festival User model with account details read from snake_case JSON keys: last login
 * date, direct-message and blocked flags, an auto-follow value, a creator flag and a status. The
 * fields are read through getters only, and toString appends them after the parent's own output.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatedBy extends com.daltaro.model.festival.User {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = -4195422053117891995L;

    //--- Members ------------------------------------------------------------------------------------------------
    @JsonProperty("last_login_date") private String lastLoginDate;
    @JsonProperty("is_direct_message_disabled") private boolean isDirectMessageDisabled;
    @JsonProperty("is_blocked") private boolean isBlocked;
    /**
     * Held as a String rather than a boolean, so it is returned exactly as the JSON supplied it.
     */
    @JsonProperty("autofollow") private String autoFollow;
    @JsonProperty("is_creator") private boolean isCreator;
    private String status;

    //--- Getters ------------------------------------------------------------------------------------------------
    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public boolean isDirectMessageDisabled() {
        return isDirectMessageDisabled;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public String getAutoFollow() {
        return autoFollow;
    }

    /**
     * Answers from this class's own is_creator field instead of the superclass result.
     */
    @Override
    public boolean isCreator() {
        return isCreator;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Embeds super.toString() first, so the parent's fields appear ahead of these.
        return "CreatedBy{" +
            super.toString() +
            ", lastLoginDate=" + lastLoginDate +
            ", isDirectMessageDisabled=" + isDirectMessageDisabled +
            ", isBlocked=" + isBlocked +
            ", autoFollow=" + autoFollow +
            ", isCreator=" + isCreator +
            ", status=" + status +
            '}';
    }
}
