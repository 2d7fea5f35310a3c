/*
 * Fetches Hashtags from a full URL by splitting it into an endpoint and a path, and sends no
 * request parameters.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.model.festival.Hashtags;

import java.util.Map;

public class TrendingHashtagsRequest extends ApiRequest<Hashtags>
{
    protected TrendingHashtagsRequest(String hashtagsUrl)
    {
        super(Hashtags.class, true, false, 0);
        setRequestUri(Uri.parse(hashtagsUrl).getPath());
        // The endpoint keeps only scheme and host, and getPath drops the query, so a port or query
        // in hashtagsUrl is lost from both parts.
        setEndPoint(Uri.parse(hashtagsUrl).getScheme() + "://" + Uri.parse(hashtagsUrl).getHost());
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    protected Hashtags processData(String json) throws ParseError
    {
        return super.<Hashtags>processData(json);
    }

    @Override
    protected Map<String, String> getParams()
    {
        return null;
    }

}
