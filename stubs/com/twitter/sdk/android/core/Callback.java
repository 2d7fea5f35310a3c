// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.Callback (not served): the result handler of a Twitter call; plain stand-in.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
