/*
 * POSTs to an absolute URL supplied by the caller with no form parameters. The same URL is used as
 * the request URI and as the final address.
 */
package com.daltaro.net;

import java.util.Map;

public class PollingPing extends PostRequest<Object> {
    private String url;
    
    public PollingPing(String url) {
        super(Object.class, true);
        this.url = url;
        setRequestUri(url);
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
    
}
