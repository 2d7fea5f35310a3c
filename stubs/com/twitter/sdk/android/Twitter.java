// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.Twitter (not served): the kit handed to Fabric; plain stand-in.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
