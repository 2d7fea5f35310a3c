/*
 * Lets implementers handle a single failure type: the ApiException overload wraps each exception
 * in a RequestError and forwards it.
 */
package com.daltaro.request.callback;

import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.request.RequestError;

/**
 * An ApiCallback whose failures arrive as a RequestError.
 *
 * @param <T> The type of the parsed response
 */
public interface RequestCallback<T> extends ApiCallback<T> {

    void onFailure(RequestError error);

    /**
     * A class that overrides this default ends the wrapping, and its onFailure(RequestError) is
     * then no longer reached from here.
     */
    @Override
    default void onFailure(ApiException exception) {
        onFailure(new RequestError(exception));
    }
}
