/*
 * Maps an image object's two keys; the setters let app code build or change an image, and only
 * data can be read back through a getter.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The image of a content item: "data" is its URL (or a local file URI for a post not yet sent)
 * and "type" its kind.
 */
public class Image extends Entity {

    private static final long serialVersionUID = -9173380921416421560L;

    @JsonProperty("data")
    private String data;

    @JsonProperty("type")
    private String type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
