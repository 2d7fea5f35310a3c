/*
 * A refresh notice in a forum payload: which section to refresh, the content ID it refers to, and
 * a start time. It is read-only and filled by Gson. The two constants give the section values.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumRefresh extends Entity {

    private static final long serialVersionUID = -1353889296029841859L;

    /**
     * The constant names and their values differ: MAIN_STAGE holds "CHAT_STAGE", while VIP_STAGE
     * holds "VIP_STAGE". Compare section against these constants, not against their names.
     */
    public static final String MAIN_STAGE = "CHAT_STAGE";
    public static final String VIP_STAGE = "VIP_STAGE";

    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshType {}

    private String section;

    @SerializedName("content_id")
    private String contentId;

    /**
     * Primitive long, so a refresh without "start_time" reads as 0.
     */
    @SerializedName("start_time")
    private long startTime;

    public String getSection() {
        return section;
    }

    public String getContentId() {
        return contentId;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "ForumRefresh{" +
                "section='" + section + '\'' +
                ", contentId='" + contentId + '\'' +
                ", startTime=" + startTime +
                '}';
    }

}
