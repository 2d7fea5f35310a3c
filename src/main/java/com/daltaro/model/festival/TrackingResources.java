/*
 * Holds one URL for error analytics. Its JSON name, error.analytics.URL, is declared on the getter
 * rather than the field, and there is no setter.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class TrackingResources extends Entity
{
    private static final long serialVersionUID = 1184740325469127051L;

    String errorAnalyticsUrl;

    @JsonProperty("error.analytics.URL")
    public String getErrorAnalyticsUrl()
    {
        return errorAnalyticsUrl;
    }

    @Override
    public String toString()
    {
        return "TrackingResources{" +
                "errorAnalyticsUrl='" + errorAnalyticsUrl + '\'' +
                '}';
    }
}
