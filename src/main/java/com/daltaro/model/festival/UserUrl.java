/*
 * Read-only wrapper around one link; getData returns null when the key is missing, and the string
 * is never checked to be a URL.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * The link of a url preview, under "data".
 */
public class UserUrl extends Entity {

    private static final long serialVersionUID = 8732158470456039767L;

    @JsonProperty("data")
    private String data;

    public String getData() {
        return data;
    }
}
