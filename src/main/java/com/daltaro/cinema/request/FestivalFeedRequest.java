/*
 * A GET request for ViewedContents whose URL is built once in the constructor from a
 * FestivalFeedConfig and then reused.
 */
package com.daltaro.cinema.request;

import com.daltaro.AppUtils;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.GetRequest;
import com.daltaro.net.UriParser;

public class FestivalFeedRequest extends GetRequest<ViewedContents>
{
    private String requestUrl;

    public FestivalFeedRequest(FestivalFeedConfig mConfig)
    {
        super(ViewedContents.class, true);

        // An empty URL fails here, before the UriParser is built.
        if (AppUtils.isEmpty(mConfig.getUrl()))
        {
            throw new IllegalArgumentException("FestivalFeedConfig is missing URL! ensure FestivalFeedConfig.setUrl has been called");
        }

        // The time range, context and content id are added to the base URL; the result is set as
        // the request URI and is also what prepareUrlString returns.
        this.requestUrl = new UriParser(mConfig.getUrl())
                .fromTime(mConfig.getFromTime())
                .toTime(mConfig.getToTime())
                .context(mConfig.getContext())
                .contentId(mConfig.getContentId())
                .parse();

        this.setRequestUri(requestUrl);
    }

    @Override
    protected String prepareUrlString()
    {
        return requestUrl;
    }
}
