/*
 * Describes a purchasable product read from JSON, mapping snake_case keys such as app_id, sku_id
 * and is_featured onto camelCase fields. Besides flags, names and a price, it carries two lists of
 * identifiers, one under subscription_set and one under one_time_purchase_set. Only the SKU, name,
 * subtext and featured flag have setters, so those four can be overridden after loading while the
 * rest stay as read.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PurchaseProduct extends Entity
{
    private static final long serialVersionUID = -8476871915454450534L;

    /**
     * Bound to the JSON key "active"; an absent key leaves the primitive default false, and the
     * same holds for isFeatured.
     */
    @JsonProperty("active")
    private boolean isActive;

    @JsonProperty("is_featured")
    private boolean isFeatured;

    @JsonProperty("app_id")
    private String appId;

    @JsonProperty("sku_id")
    private String skuId;

    private String platform;
    private String name;
    private String subtext;
    /**
     * This is a primitive double, so a missing price reads as 0.0 rather than null.
     */
    private double price;

    /**
     * Both lists stay null when their key is absent, so callers cannot assume an empty list.
     */
    @JsonProperty("subscription_set")
    private List<String> subscriptionSet;

    @JsonProperty("one_time_purchase_set")
    private List<String> oneTimePurchaseSet;

    private String id;

    public String getAppId()
    {
        return appId;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public String getSkuId()
    {
        return skuId;
    }

    public void setSkuId(String skuId)
    {
        this.skuId = skuId;
    }

    public String getPlatform()
    {
        return platform;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getSubtext()
    {
        return subtext;
    }

    public void setSubtext(final String subtext)
    {
        this.subtext = subtext;
    }

    public double getPrice()
    {
        return price;
    }

    public boolean isFeatured()
    {
        return isFeatured;
    }

    public void setFeatured(boolean featured)
    {
        isFeatured = featured;
    }

    public List<String> getSubscriptionSet()
    {
        return subscriptionSet;
    }

    public List<String> getOneTimePurchaseSet()
    {
        return oneTimePurchaseSet;
    }

    @Override
    public String toString()
    {
        return "PurchaseProduct{" +
                "appId='" + appId + '\'' +
                ", isActive=" + isActive +
                ", skuId='" + skuId + '\'' +
                ", platform='" + platform + '\'' +
                ", name='" + name + '\'' +
                ", subtext='" + subtext + '\'' +
                ", price=" + price +
                ", isFeatured=" + isFeatured +
                ", subscriptionSet=" + subscriptionSet +
                ", oneTimePurchaseSet=" + oneTimePurchaseSet +
                '}';
    }
}
