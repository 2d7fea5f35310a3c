/*
 * Holds the URL template, time window, page size and direction for one festival feed request, set
 * by chained setters. FestivalFeedRequest reads the URL, the times and the size, but not the
 * direction.
 */
package com.daltaro.net;

public class FestivalFeedConfig {

    private String url;
    private int size;
    /**
     * Time bounds are longs that stay 0 until set.
     */
    private long fromTime;
    private long toTime;
    private int direction;

    public int getDirection() { return direction; }

    public FestivalFeedConfig setDirection(int direction) {
        this.direction = direction;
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

    public int getSize() {
        return size;
    }

    public FestivalFeedConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public FestivalFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }
}
