/*
 * Builds a POST that sends a Facebook access token to a fixed account-creation path and expects a
 * UserLogin back. The token is the only form field.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.UserLogin;

import java.util.Map;

/**
 * PostRequest to create an account with Facebook.
 */
class AccountCreateFacebookRequest extends PostRequest<UserLogin>{
    private static final String URI = "/api/account/create/via_facebook_modern";
    private String mAccessToken;

    public AccountCreateFacebookRequest(String accessToken){
        super(UserLogin.class, true);
        setRequestUri(URI);
        mAccessToken = accessToken;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("facebook_access_token", mAccessToken);
        return params;
    }

    /**
     * Joins the endpoint with the constant path directly rather than reading the stored request
     * URI.
     */
    @Override
    protected String prepareUrlString() {
        return mEndpoint + URI;
    }
}
