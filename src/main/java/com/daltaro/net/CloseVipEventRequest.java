/*
 * Posts to the path and host taken from an absolute url, with no body parameters, and parses the
 * response as a plain Object.
 */
package com.daltaro.net;

import android.net.Uri;

import java.util.Map;

/**
 * Post request for closing vip event
 */
public class CloseVipEventRequest extends PostRequest<Object> {

    public CloseVipEventRequest(String url) {
        super(Object.class, true);
        setRequestUri(Uri.parse(url).getPath());
        setEndPoint(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getHost());
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
