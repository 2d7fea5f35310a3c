// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.TwitterException (not served): a failed Twitter call; plain stand-in.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
