/*
 * A fieldless entity that ForumPayload binds under "clear_stage". Only whether the reference is
 * null can be observed, and toString prints an empty body.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

public class ForumClear extends Entity {

    private static final long serialVersionUID = -141801740763914772L;

    @Override
    public String toString() {
        return "ForumClear{}";
    }

}
