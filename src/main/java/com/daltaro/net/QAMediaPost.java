/*
 * POSTs an empty form to a full URL and parses the reply as a CreatorAnswer. The constructor
 * splits the URL into an endpoint, a path and a query, and prepareUrlString joins them again.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.CreatorAnswer;

import java.util.HashMap;
import java.util.Map;

public class QAMediaPost extends PostRequest<CreatorAnswer> {
        @Override
        protected Map<String, String> getParams() {
            return new HashMap<>();
        }

    private final String query;

    public QAMediaPost(String requestUri) {
        super(CreatorAnswer.class, true);
        // Keeps the query separately because the signed request URI holds only the path.
        String encodedQuery = Uri.parse(requestUri).getEncodedQuery();
        query = encodedQuery != null ? "?" + encodedQuery : "";
        setRequestUri(Uri.parse(requestUri).getPath());
        int port = Uri.parse(requestUri).getPort();
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost()
                + (port != -1 ? ":" + port : ""));
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + getRequestUri() + query;
    }
}
