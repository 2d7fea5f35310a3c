/*
 * A missing "success" key reads as false, so an incomplete answer counts as the name being
 * unavailable.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

/**
 * Answer of the username check: "success" is true when the name may be taken.
 */
public class UsernameValidation extends Entity {

    private static final long serialVersionUID = -3028096605381025076L;

    @JsonProperty("success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
