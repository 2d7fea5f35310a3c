/*
 * Sends a POST with an empty form to an absolute URL supplied by the caller, which serves both as
 * the request URI and, unchanged, as the final URL.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import java.util.Map;

class NotificationMarkReadRequest extends PostRequest<Object> {

    private String url;

    public NotificationMarkReadRequest(String url) {
        super (Object.class, true);
        this.url = url;
        setRequestUri(url);
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }

    @Override
    protected Map<String, String> getParams() {
        return new ArrayMap<>();
    }
}
