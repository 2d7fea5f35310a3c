/*
 * Single-field wrapper for post text; data is null when the key is missing and can be replaced
 * through setData.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * The text of a text post or preview, under "data".
 */
public class Text extends Entity {

    private static final long serialVersionUID = -6668389833794904252L;

    @JsonProperty("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
