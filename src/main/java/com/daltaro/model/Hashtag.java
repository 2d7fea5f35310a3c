/*
 * Maps the "tag" key of a hashtag object; tag stays null when the key is missing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A hashtag, without its leading '#'.
 */
public class Hashtag extends Entity {

    private static final long serialVersionUID = 8962012076655995651L;

    @JsonProperty("tag")
    private String tag;

    public String getTag() {
        return tag;
    }
}
