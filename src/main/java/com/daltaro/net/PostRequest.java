package com.daltaro.net;

/**
 * Convenience class that represents a form POST API request. Subclasses supply the form fields in
 * {@link #getParams()}; VolleyTask sends them as "key=value&" pairs with the content type
 * application/x-www-form-urlencoded, and a null or empty map sends no body.
 * <br/><br/>
 * If your request only reads, inherit from {@link GetRequest} instead.
 */
public abstract class PostRequest<T> extends ApiRequest<T> {

    /**
     * @param dataClass The desired class type to be returned by this request.
     * @param shouldUrlEncodeParams Whether the form keys and values are URL-encoded.
     */
    protected PostRequest(Class dataClass, boolean shouldUrlEncodeParams) {
        // Method 1 selects POST and the request is never multipart.
        super(dataClass, shouldUrlEncodeParams, /*isMultipart*/false, 1);
    }
}
