/*
 * Sends a GET with no form fields; the URI constant comes from the DevicePreferencesRequest
 * superclass.
 */
package com.daltaro.net;

import java.util.Map;

/**
 * Reads the device's notification preferences.
 */
class DevicePreferencesGetRequest extends DevicePreferencesRequest {

    public DevicePreferencesGetRequest() {
        super(0); // GET
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
