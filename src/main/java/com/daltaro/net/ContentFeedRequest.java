/*
 * Builds an authenticated GET for one page of content from a ContentFeedConfig, expanding its URL
 * with the start index and page size.
 */
package com.daltaro.net;

import android.support.annotation.NonNull;

import com.daltaro.AppUtils;
import com.daltaro.model.festival.ViewedContents;

public class ContentFeedRequest extends GetRequest<ViewedContents> {

    /**
     * This class never reads this value itself. A config size left at zero is passed on as zero.
     */
    public static final int DEFAULT_SIZE = 15;

    // Url with all required params expanded
    private String parsedUrl;

    public ContentFeedRequest(@NonNull ContentFeedConfig config) {
        super(ViewedContents.class, true);
        // A config without a URL fails here at construction, before any request exists.
        if(AppUtils.isEmpty(config.getUrl())) {
            throw new IllegalArgumentException("ContentFeedConfig is missing URL! ensure ContentFeedConfig.setUrl has been called");
        }
        String sourceUrl = config.getUrl();
        parsedUrl = new UriParser(sourceUrl)
                .fromIndex(config.getFromIndex())
                .pageSize(config.getSize())
                .parse();
        // The full expanded URL, not just a path, is both the request URI and what
        // prepareUrlString returns.
        setRequestUri(parsedUrl);
    }

    @Override
    protected String prepareUrlString() {
        return parsedUrl;
    }
}
