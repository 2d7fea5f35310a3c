/*
 * Holds the id of a creator answer, read from the JSON key creator_answer_id, with a getter and a
 * toString.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatorAnswer {

    @JsonProperty("creator_answer_id") private String creatorAnswerId;

    //--- Getters ------------------------------------------------------------------------------------------------
    public String getCreatorAnswerId() {
        return creatorAnswerId;
    }

    @Override
    public String toString() {
        return "CreatorAnswer{" +
            "creatorAnswerId='" + creatorAnswerId + '\'' +
            '}';
    }
}
