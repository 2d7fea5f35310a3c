/*
 * Carries one session token read from the JSON key tokbox_token; there is no setter, so shown code
 * fills it only through JSON mapping.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class VideoSessionToken extends Entity {

    private static final long serialVersionUID = 7843518955391559004L;

    @JsonProperty("tokbox_token")
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "VideoSessionToken{" +
                "token='" + token + '\'' +
                '}';
    }
}
