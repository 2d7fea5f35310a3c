/*
 * Wraps an ApiException as a RequestError, copying its error code and keeping the original as the
 * cause.
 */
package com.daltaro.request;

import com.daltaro.api.ApiException;

/**
 * The failure a RequestCallback receives: the request's ApiException, keeping its error code.
 */
public class RequestError extends ApiException {

    public RequestError(ApiException cause) {
        super(cause.getErrorCode(), cause);
    }
}
