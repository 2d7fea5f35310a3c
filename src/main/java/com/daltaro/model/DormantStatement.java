/*
 * Holds a server response saying whether the app is disabled, plus the server time, a template
 * update time and a list of images to show, each read from a snake_case JSON key.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DormantStatement extends Entity {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = -1668207276535247531L;

    //--- Members ------------------------------------------------------------------------------------------------
    @JsonProperty("app_disabled") private boolean appDisabled;
    /**
     * Primitive long, so a missing key leaves 0 rather than null; the same holds for
     * templateUpdateTime, and for appDisabled, which defaults to false.
     */
    @JsonProperty("server_time") private long serverTime;
    @JsonProperty("template_updated_at") private long templateUpdateTime;
    @ClassInvariant
    @JsonProperty("disabled_image") private DormantStatementImageList dormantStatementImageListSet;

    public boolean isAppDisabled() {
        return appDisabled;
    }

    /**
     * May be null when the JSON has no disabled_image object.
     */
    public DormantStatementImageList getDormantStatementImageListSet() {
        return dormantStatementImageListSet;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getTemplateUpdateTime() {
        return templateUpdateTime;
    }

    @Override
    public String toString() {
        return "DormantStatement{" +
            "appDisabled=" + appDisabled +
            ", serverTime=" + serverTime +
            ", templateUpdateTime=" + templateUpdateTime +
            ", dormantStatementImageListSet=" + dormantStatementImageListSet +
            '}';
    }
}
