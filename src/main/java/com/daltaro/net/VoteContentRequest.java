/*
 * Sends an upvote or un-upvote POST for a content item and records the choice locally. The
 * constructor splits the filled template into endpoint, path and encoded query, and
 * prepareUrlString joins them back. The query therefore travels in the URL, while getParams
 * returns null.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.AppUtils;
import com.daltaro.FlagStore;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.NetworkResources;

import java.util.Map;

public class VoteContentRequest extends PostRequest<Object>
{
    private String query;

    public VoteContentRequest(String contentId, String urlTemplate, String context, String roomId)
    {
        super(Object.class, true);

        // Only the context is URL-encoded here; the content and room ids are passed to the
        // template as given.
        String encodedContext = AppUtils.urlEncode(context);

        Uri uri = Uri.parse(
            new UriParser(urlTemplate).contentId(contentId)
                .context(encodedContext)
                .roomId(roomId)
                .parse());

        // Empty when the URL has no query, so nothing is appended. For a URL ending in ?a=1, this
        // keeps ?a=1.
        query = uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "";

        setRequestUri(uri.getPath());

        setEndPoint(uri.getScheme() + "://" + uri.getHost());
    }

    @Override
    protected String prepareUrlString()
    {
        return mEndpoint + getRequestUri() + query;
    }

    @Override
    protected Map<String, String> getParams()
    {
        return null;
    }

    public static void sendVoteContentRequest(String contentId, String context, String roomId, boolean isUp)
    {
        NetworkResources networkResources = ComponentFacade.getNetworkResources();

        String urlTemplate = isUp ? networkResources.getContentUpvoteURL() : networkResources.getContentUnupvoteURL();

        Requests.vote(contentId, urlTemplate, context, roomId);

        // The direction is stored under the content id, true for an upvote.
        FlagStore.getInstance().putBoolean(contentId, isUp);
    }

}
