/*
 * Fixes the failure type of AsyncObserver to ApiException, so an API request reports its parsed
 * result or that exception through one object.
 */
package com.daltaro.api.callback;

import com.daltaro.api.ApiException;
import com.sileria.util.AsyncObserver;

/**
 * Receives the outcome of one API request: the parsed payload on success, or the ApiException that
 * ended it.
 *
 * @param <T> The type of the parsed response
 */
public interface ApiCallback<T> extends AsyncObserver<T, ApiException> {

    @Override
    void onSuccess(T result);

    @Override
    void onFailure(ApiException exception);
}
