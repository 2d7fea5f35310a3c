/*
 * Posts an email address to the password reset endpoint, authenticated, and returns the response's
 * device_token entry as a string.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

class ForgotPwdRequest extends PostRequest<String> {

    private static final String URI = "/api/password_reset_request";
    private final String email;

    public ForgotPwdRequest(String email) {
        super(Map.class, true);
        this.email = email;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        // Sized for the single email entry.
        final Map<String, String> params = new ArrayMap<>(1);
        params.put("email", email);

        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String processData(String data) throws ParseError{
        final Map<String, String> dataMap = (Map<String, String>) super.processData(data);
        // String concatenation turns the map value into a string whatever its type.
        return "" + dataMap.get("device_token");
    }
}
