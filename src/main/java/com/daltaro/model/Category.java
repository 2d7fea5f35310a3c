/*
 * Jackson passes the JSON string straight to the constructor and writes toString back out, so the
 * server's value round-trips unchanged.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * The "category" of a legacy sequence, kept as the string the server sent.
 */
public final class Category implements Serializable {

    private static final long serialVersionUID = -7154670389791517582L;

    private final String value;

    @JsonCreator
    public Category(String value) {
        this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
