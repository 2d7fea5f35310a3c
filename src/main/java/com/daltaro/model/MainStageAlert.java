/*
 * Carries one main stage alert: its content id, start and server times, analytics key and stage
 * metadata, mapped from snake_case JSON keys. Equality and hashing rest on the content id alone.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.MetaDataStageAlert;

/**
 * Alert for main stage content, identified by its content id.
 */
public class MainStageAlert extends Entity {

    private static final long serialVersionUID = 3402337171076093819L;

    @SuppressWarnings("FieldCanBeLocal")
    @JsonProperty("content_id")
    private String contentId;

    /**
     * Primitive longs, so a missing "start_time" or "server_time" leaves 0 rather than null.
     */
    @JsonProperty("start_time")
    private long startTime;

    @JsonProperty("server_time")
    private long serverTime;

    @JsonProperty("analytics_key")
    private String analyticsKey;

    @JsonProperty("meta_data")
    private MetaDataStageAlert metaDataStageAlert;

    public String getContentId() {
        return contentId;
    }

    /**
     * Changing the id changes hashCode, so do not call this while the alert is in a HashSet or is
     * a HashMap key; lookups would miss it.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setServerTime(final long serverTime) {
        this.serverTime = serverTime;
    }

    public MetaDataStageAlert getMetaDataStageAlert() {
        return metaDataStageAlert;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    /**
     * equals is overridden together with hashCode, so hash-based collections treat equal alerts
     * as the same key.
     */
    @Override
    public boolean equals(Object o) {
        // Alerts with the same non-null contentId are equal; for example, two alerts with id "a"
        // match. An alert with a null id equals only itself, and instanceof lets subclasses match
        // too.
        return this == o || o != null && o instanceof MainStageAlert
                && ((MainStageAlert) o).getContentId() != null
                && equalsContentId(((MainStageAlert) o).getContentId());
    }

    @Override
    public int hashCode() {
        // A null id falls back to the identity hash, in line with equals treating such alerts as
        // equal only to themselves.
        return contentId != null ? contentId.hashCode() : System.identityHashCode(this);
    }

    public boolean equalsContentId(String otherKey) {
        return contentId != null && contentId.equals(otherKey);
    }

    @Override
    public String toString() {
        return "MainStageAlert{" +
                "contentId='" + contentId + '\'' +
                ", startTime=" + startTime +
                ", serverTime=" + serverTime +
                ", analyticsKey='" + analyticsKey + '\'' +
                ", metaDataStageAlert=" + metaDataStageAlert +
                '}';
    }
}
