// Stand-in for com.sileria.util.AsyncObserver (Sileria utilities, not served): the callback of an asynchronous job.
package com.sileria.util;

public interface AsyncObserver<T, E> {

    void onSuccess(T result);

    /**
     * An observer that does not handle failures ignores them.
     */
    default void onFailure(E error) {
    }
}
