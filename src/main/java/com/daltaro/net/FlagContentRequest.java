/*
 * Posts an authenticated flag for one content item. It fills the item's id into the given flag URL
 * and splits the result into a path and a host endpoint.
 */
package com.daltaro.net;

import android.net.Uri;

import java.util.Map;

public class FlagContentRequest extends PostRequest<Object> {

    public FlagContentRequest(String contentId, String flagUrl) {
        super(Object.class, true);
        String requestUrl = new UriParser(flagUrl).contentId(contentId).parse();
        setRequestUri(Uri.parse(requestUrl).getPath());
        setEndPoint(Uri.parse(requestUrl).getScheme() + "://" + Uri.parse(requestUrl).getHost());
    }

    @Override
    protected Map<String, String> getParams() {
        // No form parameters are sent; the content id travels only in the URL.
        return null;
    }
}
