// Stand-in for Twitter Kit 2.x's com.twitter.sdk.android.core.Result (not served): a successful call's data; plain stand-in.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
