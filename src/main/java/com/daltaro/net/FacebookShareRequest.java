/*
 * Posts an authenticated request to share one sequence to Facebook with the user's access token,
 * and returns the sequence_id from the response as a string.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

class FacebookShareRequest extends PostRequest<String> {

    private static final String URI = "/api/share/facebook";
    private String mSequenceId;
    private String mAccessToken;

    public FacebookShareRequest(String sequenceId, String accessToken) {
        super(Map.class, true);
        setRequestUri(URI);
        mSequenceId = sequenceId;
        mAccessToken = accessToken;
    }

    @Override
    protected String prepareUrlString() {
        // The URL is the inherited endpoint plus the fixed path, the same path given to
        // setRequestUri.
        return mEndpoint + URI;
    }

    @Override
    protected Map<String, String> getParams() {
        final Map<String, String> params = new ArrayMap<>();
        // Both values are sent exactly as given, with no check; a null id or token goes into the
        // map as null.
        params.put("sequence_id", mSequenceId);
        params.put("access_token", mAccessToken);

        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String processData(String data) throws ParseError{
        final Map<String, String> dataMap = (Map<String, String>) super.processData(data);

        return "" + dataMap.get("sequence_id");
    }
}
