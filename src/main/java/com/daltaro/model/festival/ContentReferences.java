/*
 * Holds a list of content references bound from the "reference_list" key, with a setter and getter
 * that store and return the same list reference.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.util.List;

public class ContentReferences extends Entity {

    /**
     * Stays null until it is set or bound from JSON, and toString then prints
     * "contentReferences=null".
     */
    @JsonProperty("reference_list")
    private List<ContentReference> contentReferences;

    public void setContentReferences(List<ContentReference> contentReferences) {
        this.contentReferences = contentReferences;
    }

    public List<ContentReference> getContentReferences() {
        return contentReferences;
    }

    @Override
    public String toString() {
        return "ContentReferences{" +
                "contentReferences=" + contentReferences +
                '}';
    }

}
