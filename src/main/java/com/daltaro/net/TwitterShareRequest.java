/*
 * POSTs a sequence id together with Twitter credentials to the share path and reduces the JSON
 * reply to its sequence_id value.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

class TwitterShareRequest extends PostRequest<String>
{
    private static final String URI = "/api/share/twitter";

    private String mSequenceId;
    private String mAccessToken;
    private String mAccessSecret;

    public TwitterShareRequest(String sequenceId, String accessToken, String accessSecret)
    {
        // The reply is parsed as a generic Map, and processData then picks one key from it.
        super(Map.class, true);

        setRequestUri(URI);

        mSequenceId = sequenceId;
        mAccessToken = accessToken;
        mAccessSecret = accessSecret;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> params = new ArrayMap<>();
        params.put("sequence_id", mSequenceId);
        params.put("access_token", mAccessToken);
        params.put("access_secret", mAccessSecret);
        return params;
    }

    @Override
    protected String prepareUrlString()
    {
        // Joins the base endpoint and the fixed path directly, so mEndpoint must not end with a
        // slash or the URL gets a doubled one.
        return mEndpoint + URI;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String processData(String json) throws ParseError
    {
        Map<String, String> response = (Map<String, String>) super.processData(json);
        // String concatenation accepts any value type in the parsed map; a reply without
        // sequence_id yields the text "null".
        return "" + response.get("sequence_id");
    }

}
