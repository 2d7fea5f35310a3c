/*
 * Maps legacy type strings to constants both ways: JsonValue writes the value, and JsonCreator
 * reads it back through fromValue.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Type of a legacy preview or asset, written in JSON as its value; the values are those of the
 * festival preview types it is converted to.
 */
public enum Type {
    MEDIA("media"),
    URL("url"),
    TEXT("text");

    private final String value;

    Type(String value) {
        this.value = value;
    }

    @JsonValue
    public String toValue() {
        return value;
    }

    /**
     * @return the type with that value, or null for a value this app does not know.
     */
    @JsonCreator
    public static Type fromValue(String value) {
        for (Type type : values()) {
            // Matching is exact and case-sensitive, so "Media" finds nothing; calling equals on
            // the constant's value keeps a null input from throwing.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
