package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;

/**
 * Request for sending app_store_install tracking.
 */
class AppStoreTrackingRequest extends GetRequest<Object> {
    static final String URI = "/api/tracking/app_store_install";

    private String mEncodedReferrer = null;

    public AppStoreTrackingRequest() {
        super(Object.class, true);
        setRequestUri(URI);
    }

    /**
     * An optional constructor to include referrer information.
     *
     * @param referrer Referrer information in the query string format.
     */
    public AppStoreTrackingRequest(String referrer) {
        this();
        // The referrer is encoded once here, so prepareUrlString can append it as is.
        mEncodedReferrer = AppUtils.urlEncode(referrer);
    }

    @Override
    protected String prepareUrlString() {
        if (mEncodedReferrer == null) { // Build normally. Meaning no params.
            return super.prepareUrlString();
        } else {
            // Appended after the path as the only query parameter.
            return super.prepareUrlString() + "?referrer=" + mEncodedReferrer;
        }
    }

    @Override
    protected Object processData(String data) throws ParseError {
        return null;
    }
}
