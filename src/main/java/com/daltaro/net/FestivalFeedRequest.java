/*
 * Builds an authenticated GET for one page of festival content between two times. The fully
 * expanded URL serves as the request URI.
 */
package com.daltaro.net;

import android.support.annotation.NonNull;

import com.daltaro.AppUtils;
import com.daltaro.model.festival.ViewedContents;

public class FestivalFeedRequest extends GetRequest<ViewedContents> {

    /**
     * Size constants for callers to pass to setSize; this class does not read any of them itself.
     */
    public static final int DEFAULT_SIZE = 15;
    public static final int EXTENDED_SIZE = 16;
    public static final int CHECK_NEW_CONTENT_SIZE = 1;

    public FestivalFeedRequest(@NonNull FestivalFeedConfig config) {
        super(ViewedContents.class, true);
        if(AppUtils.isEmpty(config.getUrl())) {
            throw new IllegalArgumentException("FestivalFeedConfig is missing URL! ensure FestivalFeedConfig.setUrl has been called");
        }
        String sourceUrl = config.getUrl();

        // The times and the size go into the URL; the config's direction does not.
        setRequestUri(new UriParser(sourceUrl).fromTime(config.getFromTime()).toTime(config.getToTime()).size(config.getSize()).parse());

    }

    @Override
    protected String prepareUrlString(){
        // Returns the expanded URL stored by setRequestUri, so this class keeps no separate URL
        // field.
        return getRequestUri();
    }
}
