/*
 * Holds VIP subscription state: an active flag and the subscription end from subscription_end.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class VipData extends Entity {

    private static final long serialVersionUID = 4231467828121606517L;

    private boolean active;

    /**
     * Kept as the raw string from JSON; nothing here parses it as a date.
     */
    @JsonProperty("subscription_end")
    private String subscriptionEnd;

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getSubscriptionEnd() {
        return subscriptionEnd;
    }

    @Override
    public String toString() {
        return "VipData{" +
                "active=" + active +
                ", subscriptionEnd='" + subscriptionEnd + '\'' +
                '}';
    }
}
