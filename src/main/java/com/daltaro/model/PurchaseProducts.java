/*
 * Wraps the "purchase_products" array; the list is null when the key is absent, and
 * setPurchaseProducts lets code replace it after parsing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The products offered on the VIP pay gate.
 */
public class PurchaseProducts extends Entity {

    private static final long serialVersionUID = -4965435239313622908L;

    @JsonProperty("purchase_products")
    private List<PurchaseProduct> purchaseProducts;

    public List<PurchaseProduct> getPurchaseProducts() {
        return purchaseProducts;
    }

    public void setPurchaseProducts(List<PurchaseProduct> purchaseProducts) {
        this.purchaseProducts = purchaseProducts;
    }
}
