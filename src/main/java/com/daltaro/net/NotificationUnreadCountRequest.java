/*
 * Fetches the unread notification count from a fixed path and returns the "unread_count" entry
 * from the response, which is parsed as a map.
 */
package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

class NotificationUnreadCountRequest extends GetRequest<Integer> {
    private static final String URI = "/api/notification/unread_notification_count";

    public NotificationUnreadCountRequest() {
        super(Map.class, true);
        setRequestUri(URI);
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + URI;
    }

    @Override
    protected Integer processData(String response) throws ParseError {
        Map<String, Integer> countMap = (Map<String, Integer>) super.processData(response);
        // When the response has no unread_count key, Map.get gives null, not zero.
        return countMap.get("unread_count");
    }
}
