/*
 * Holds the settings for a festival feed request in fluent form: each setter returns this so calls
 * can chain, and unset fields stay null or 0. FestivalFeedRequest requires only the URL; the other
 * fields are passed to UriParser as they are.
 */
package com.daltaro.cinema.request;

public class FestivalFeedConfig {
    private String url;
    private String contentId;
    /**
     * Both times default to 0 when not set.
     */
    private long fromTime;
    private long toTime;
    private String context;

    public String getContentId() {
        return contentId;
    }

    public FestivalFeedConfig setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public long getFromTime() {
        return fromTime;
    }

    public FestivalFeedConfig setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return this;
    }

    public long getToTime() {
        return toTime;
    }

    public FestivalFeedConfig setToTime(long toTime) {
        this.toTime = toTime;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public FestivalFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getContext() {
        return context;
    }

    public FestivalFeedConfig setContext(String context) {
        this.context = context;
        return this;
    }

}
