/*
 * Fetches a notifications payload from a full URL supplied by the caller. The constructor splits
 * it into an endpoint, a path and a query, and prepareUrlString joins them again in that order.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.NotificationsPayload;

public class NotificationsListRequest extends GetRequest<NotificationsPayload> {
    private final String query;

    public NotificationsListRequest(String requestUri) {
        super(NotificationsPayload.class, true);
        // Keeps the query separately because the signed request URI holds only the path.
        String encodedQuery = Uri.parse(requestUri).getEncodedQuery();
        query = encodedQuery == null ? "" : "?" + encodedQuery;
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getEncodedAuthority());
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + getRequestUri() + query;
    }
}
