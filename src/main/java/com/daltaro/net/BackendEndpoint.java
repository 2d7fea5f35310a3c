package com.daltaro.net;

/**
 * Enum for backend endpoint binding actual app setting to readable values.
 */
public enum BackendEndpoint {
    /**
     * Selected through UserPreferences; ApiRequest also maps each value to its own app id.
     */
    DEV("https://dev.backend.example"),
    STAGING("https://staging.backend.example"),
    PROD("https://api.backend.example");

    private final String mEndpoint;

    BackendEndpoint(String endpoint) {
        mEndpoint = endpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }
}
