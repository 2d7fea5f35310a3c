/*
 * Jackson-mapped trending hashtag entry: a title, a list URL and a stream URL read from "listURL"
 * and "streamURL", plus the Tracking lists for that entry. The setters are package-private, so
 * outside com.daltaro.model the object is read-only after parsing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TrendingHashtags extends Entity {

    private static final long serialVersionUID = 8195982850849863429L;

    private String title;

    /**
     * The JSON keys use an uppercase "URL" suffix, while the fields use camel case; the
     * annotations link the two.
     */
    @JsonProperty("listURL")
    private String listUrl;

    @JsonProperty("streamURL")
    private String streamUrl;

    private Tracking tracking;

    // Public Methods
    // region
    public String getTitle() {
        return title;
    }

    public String getListUrl() {
        // Never returns null: a missing listURL gives an empty string, unlike getStreamUrl, which
        // returns null as it is.
        return listUrl != null ? listUrl : "";
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public Tracking getTracking() {
        return tracking;
    }

    void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    @Override
    public String toString() {
        return "TrendingHashtags{" +
                "title='" + title + '\'' +
                ", listUrl='" + listUrl + '\'' +
                ", streamUrl='" + streamUrl + '\'' +
                ", tracking=" + tracking +
                '}';
    }

    // endregion
}
