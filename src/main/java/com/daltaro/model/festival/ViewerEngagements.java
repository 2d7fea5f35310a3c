/*
 * One flag read from JSON; setLiking lets app code change it after parsing, and a missing
 * is_liking key reads as false.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * What the viewing user has done with a content item: whether they like it.
 */
public class ViewerEngagements extends Entity {

    private static final long serialVersionUID = -2776366520774320451L;

    @JsonProperty("is_liking")
    private boolean liking;

    public boolean isLiking() {
        return liking;
    }

    public void setLiking(boolean liking) {
        this.liking = liking;
    }
}
