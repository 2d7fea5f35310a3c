package com.daltaro.net;

import java.util.Map;

/**
 * Convenience class that represents a simple GET API request.
 * Creates a GET API request that doesn't (and <u>can't</u>) include any parameters outside the
 * standard {@link ApiRequest} GET Parameters.
 * <br/><br/>
 * If your request needs to POST parameters, you should instead inherit from {@link PostRequest}.
 * If you don't need your API request to be authenticated, pass {@code false} to the authorization
 * constructor.
 */
public abstract class GetRequest<T> extends ApiRequest<T> {

    /**
     * Constructs an instance of a GET request that requires user authentication by default.
     * @param dataClass The desired class type to be returned by this request.
     */
    protected GetRequest(Class dataClass) {
        // Authorization defaults to required.
        this(dataClass, true);
    }

    /**
     * Constructs an instance of a GET request with the {@code authorizationRequired} flag set.
     * @param dataClass The desired class type to be returned by this request.
     * @param authorizationRequired Whether the API request requires user authentication.
     */
    @SuppressWarnings ("SameParameterValue")
    protected GetRequest(Class dataClass, boolean authorizationRequired) {
        // Method 0 selects GET and the request is never multipart.
        super(dataClass, authorizationRequired, /*isMultipart*/false, 0);
    }

    /**
     * Always return {@code null} since GET request should never POST parameters.
     *
     * @return {@code null}
     */
    @Override
    protected final Map<String, String> getParams() {
        // Final so subclasses cannot add POST parameters to a GET.
        return null;
    }

}
