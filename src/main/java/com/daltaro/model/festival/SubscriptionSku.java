/*
 * Holds the list of subscription ids read from the subscription_id JSON field; setSkus can replace
 * that list.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.util.Collections;
import java.util.List;

public class SubscriptionSku extends Entity
{
    private static final long serialVersionUID = 4251652352485855525L;

    @JsonProperty("subscription_id")
    private List<String> subscriptionIdList;

    /**
     * @return The list of subscription skus we should check if the user owns.
     */
    public List<String> getSkuList()
    {
        // Drop any null entries from the list.
        subscriptionIdList.removeAll(Collections.singleton(null));
        // The nulls are removed from the stored list itself, and the caller receives that same
        // list, not a copy. For example, ["a", null, "b"] leaves both the field and the result as
        // ["a", "b"].
        return subscriptionIdList;
    }

    public void setSkus(List<String> subscriptionIdList)
    {
        this.subscriptionIdList = subscriptionIdList;
    }

    @Override
    public String toString()
    {
        return "SubscriptionSku{" +
                "subscriptionIdList=" + subscriptionIdList +
                '}';
    }
}
