/*
 * Wraps the raw string so it round-trips unchanged: Jackson builds it from a JSON string and
 * writes it back through toString.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * The "stream_content_type" of a legacy sequence, kept as the string the server sent.
 */
public final class StreamContentType implements Serializable {

    private static final long serialVersionUID = 8957653311706862576L;

    private final String value;

    @JsonCreator
    public StreamContentType(String value) {
        // Any value, null included, is kept exactly as given.
        this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
