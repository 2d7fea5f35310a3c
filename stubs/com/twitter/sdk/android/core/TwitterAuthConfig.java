// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.TwitterAuthConfig (not served): the app's consumer key and secret; plain stand-in.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
