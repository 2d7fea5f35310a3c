/*
 * Posts an alert id to the fixed acknowledge path and parses the response as a plain Object.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Post request for acknowledging alert appeared on client
 */
public class AlertAcknowledgeRequest extends PostRequest<Object> {
    private static final String URI = "/api/alert/acknowledge";
    private String mId;

    public AlertAcknowledgeRequest(String id) {
        super(Object.class, true);

        mId = id;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        // The id is sent unchanged as the single alert_id field.
        Map<String, String> params = new ArrayMap<>();
        params.put("alert_id", mId);
        return params;
    }
}
