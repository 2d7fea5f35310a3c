/*
 * Sends a form POST to the logout path with no body; Object as the data class means the payload is
 * not bound to any model.
 */
package com.daltaro.net;

import java.util.Map;

/**
 * Ends the session of the logged-in user on the backend; the request is signed with the user's
 * token, so it needs no form fields.
 */
class LogoutRequest extends PostRequest<Object> {

    private static final String URI = "/api/logout";

    public LogoutRequest() {
        super(Object.class, true);
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
