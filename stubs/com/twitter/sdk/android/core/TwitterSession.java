// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.TwitterSession (not served): a signed-in user's token; plain stand-in.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
