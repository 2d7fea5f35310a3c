/*
 * Posts an alert type and a params string to the fixed create path and expects the created Alert
 * back.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.Alert;

import java.util.Map;

/**
 * Post request for creating an alert
 */
public class AlertCreateRequest extends PostRequest<Alert> {
    private static final String URI = "/api/alert/create";
    private String mType;
    private String mParams;

    /**
     * params is one opaque string, sent unchanged as the params field next to type.
     */
    public AlertCreateRequest(String type, String params) {
        super(Alert.class, true);

        mType = type;
        mParams = params;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("type", mType);
        params.put("params", mParams);
        return params;
    }
}
