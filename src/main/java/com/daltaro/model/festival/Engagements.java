/*
 * Two counters read from JSON; each stays 0 when its key is absent, and no setter lets app code
 * change them after parsing.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * Likes a user has received on their posts and given to others.
 */
public class Engagements extends Entity {

    private static final long serialVersionUID = -2533340965277673296L;

    @JsonProperty("likes_received")
    private int likesReceived;

    @JsonProperty("likes_given")
    private int likesGiven;

    public int getLikesReceived() {
        return likesReceived;
    }

    public int getLikesGiven() {
        return likesGiven;
    }
}
