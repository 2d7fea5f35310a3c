/*
 * Holds the label texts for the upvote, remove-upvote, flag and delete actions. Jackson reads them
 * from dotted JSON keys, and the class exposes them only through getters.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class Actions extends Entity {

    private static final long serialVersionUID = 5177596999279603830L;

    /**
     * Each dotted name is a literal JSON key, so Jackson matches "upvote.text" as one property
     * name and not as a nested path.
     */
    @JsonProperty("upvote.text")
    private String upvoteText;

    @JsonProperty("unupvote.text")
    private String unupvoteText;

    @JsonProperty("flag.text")
    private String flagText;

    @JsonProperty("delete.text")
    private String deleteText;

    @Override
    public String toString() {
        return "Actions{"
                + "upvoteText='" + upvoteText + '\''
                + ", unupvotedText='" + unupvoteText + '\''
                + ", flagText='" + flagText + '\''
                + ", deleteText='" + deleteText + '\''
                + '}';
    }

    public String getUpvoteText() {
        return upvoteText;
    }

    public String getUnupvoteText() {
        return unupvoteText;
    }

    public String getFlagText() {
        return flagText;
    }

    public String getDeleteText() {
        return deleteText;
    }
}
