package com.daltaro.request.callback;

import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.request.RequestError;

/**
 * An ApiCallback whose failures arrive as a RequestError, passed on through onFailure(Throwable).
 *
 * @param <T> The type of the parsed response
 */
public interface RequestCallback<T> extends ApiCallback<T> {

    void onFailure(RequestError error);

    @Override
    default void onFailure(ApiException exception) {
        onFailure((Throwable) new RequestError(exception));
    }

    @Override
    default void onFailure(Throwable throwable) {
        if (throwable instanceof RequestError) {
            onFailure((RequestError) throwable);
        } else {
            onFailure(new RequestError(throwable instanceof ApiException
                    ? (ApiException) throwable : new ApiException(throwable)));
        }
    }
}
