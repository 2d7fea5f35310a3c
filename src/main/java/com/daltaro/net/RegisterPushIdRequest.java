/*
 * Registers a device push id by POSTing it as the push_id form field to a fixed path on the base
 * endpoint.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

class RegisterPushIdRequest extends PostRequest<List<String>> {
    private static final String URI = "/api/device/register_push_id";

    private String mPushId;

    public RegisterPushIdRequest(String pushId) {
        super(String.class, true);
        setRequestUri(URI);
        mPushId = pushId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("push_id", mPushId);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + URI;
    }
}
