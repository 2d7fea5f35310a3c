/*
 * POST counterpart of the get request that sends the preferences given to the constructor; the
 * form fields are built from them each time getParams runs, not in the constructor.
 */
package com.daltaro.net;

import com.daltaro.model.DevicePreferences;

import java.util.Map;

/**
 * Saves the device's notification preferences, each flag sent as "1" or "0"; the reply is the
 * preferences as stored.
 */
class DevicePreferencesPostRequest extends DevicePreferencesRequest {

    private final DevicePreferences mPreferences;

    public DevicePreferencesPostRequest(DevicePreferences preferences) {
        super(1); // POST
        mPreferences = preferences;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        return mPreferences.toFormParamsMap();
    }
}
