// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.TwitterAuthToken (not served): an OAuth token and secret; plain stand-in.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
