/*
 * Maps playback speed strings to constants for Jackson: forValue reads "0.5", "1" or "2", and
 * toValue writes the same string back.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Speed {
    SLOW("0.5"),
    NORMAL("1"),
    FAST("2"),
    UNKNOWN("1");

    private String value;

    Speed(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Skips UNKNOWN, so "1" resolves to NORMAL. Any other string, including "1.0" or null, gives
     * UNKNOWN.
     */
    public static Speed fromValue(String value) {
        for (Speed speed : Speed.values()) {
            if (speed != UNKNOWN && speed.value.equals(value)) {
                return speed;
            }
        }
        return UNKNOWN;
    }

    @JsonCreator
    public static Speed forValue(String value) {
        return fromValue(value);
    }

    @JsonValue
    public String toValue() {
        return this.value;
    }
}
