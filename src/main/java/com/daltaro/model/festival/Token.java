/*
 * Read-only wrapper; getToken returns null when the answer has no "token" key, and nothing here
 * checks that it is non-empty.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * The chat token returned under the "token" key; it opens the chat socket.
 */
public class Token extends Entity {

    private static final long serialVersionUID = 1267149104939507480L;

    @JsonProperty("token")
    private String token;

    public String getToken() {
        return token;
    }
}
