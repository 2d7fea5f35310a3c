// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.identity.TwitterAuthClient (not served): no Twitter sign-in service here, so every authorize fails; plain stand-in.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Twitter Kit's authorize starts a sign-in flow instead.
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }
}
