/*
 * Base for login requests that send a Twitter access token, access secret and Twitter id as
 * request parameters and parse the reply as UserLogin.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.UserLogin;

import java.util.Map;

abstract class TwitterRequest extends ApiRequest<UserLogin>
{
    private String mAccessToken;
    private String mAccessSecret;
    private String mTwitterId;

    public TwitterRequest(
            String accessToken,
            String accessSecret,
            String twitterId,
            boolean useSecure,
            int timeout)
    {
        super(UserLogin.class, true, useSecure, timeout);
        mAccessToken = accessToken;
        mAccessSecret = accessSecret;
        mTwitterId = twitterId;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // Builds a fresh map on each call; null credentials are stored as null values, not
        // skipped.
        Map<String, String> params = new ArrayMap<>();
        params.put("access_token", mAccessToken);
        params.put("access_secret", mAccessSecret);
        params.put("twitter_id", mTwitterId);
        return params;
    }

}
