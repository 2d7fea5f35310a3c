/*
 * Holds the URL template, start index and page size for one content feed request, set through
 * chained setters and read by ContentFeedRequest. The ints stay 0 and the URL stays null until
 * set.
 */
package com.daltaro.net;

public class ContentFeedConfig {

    private String url;
    private int fromIndex;
    private int size;

    public String getUrl() {
        return url;
    }

    public ContentFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public ContentFeedConfig setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
        return this;
    }

    public int getSize() {
        return size;
    }

    public ContentFeedConfig setSize(int size) {
        this.size = size;
        return this;
    }
}
