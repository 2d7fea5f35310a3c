// Stand-in for com.sileria.util.AsyncObserver (Sileria utilities, not served): the callback of an asynchronous job.
package com.sileria.util;

public interface AsyncObserver<T, E extends Throwable> {

    void onSuccess(T result);

    void onFailure(E error);
}
