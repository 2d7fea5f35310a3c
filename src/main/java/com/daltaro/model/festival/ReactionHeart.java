/*
 * count has no JsonProperty, so Jackson maps it through getCount and setCount under the name
 * "count"; it defaults to 0.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The heart detail of a live reaction: how many hearts were sent.
 */
public class ReactionHeart extends Entity {

    private static final long serialVersionUID = -282517017771353719L;

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
