/*
 * Wrapper whose only field is the vip object; getVipData returns null when the validation answer
 * lacks that key.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * Answer of the purchase validation: the user's VIP state after the purchase, under "vip".
 */
public class PurchaseData extends Entity {

    private static final long serialVersionUID = 2671784329089557569L;

    @JsonProperty("vip")
    private VipData vipData;

    public VipData getVipData() {
        return vipData;
    }
}
