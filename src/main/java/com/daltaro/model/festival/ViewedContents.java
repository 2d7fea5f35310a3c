/*
 * Wraps the list of viewed items read from the JSON key viewed_contents.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ViewedContents {

    @JsonProperty("viewed_contents")
    private List<ViewedContent> contents;

    public void setContents(List<ViewedContent> contents) {
        this.contents = contents;
    }

    public List<ViewedContent> getContents() {
        return contents;
    }

    /**
     * An empty list gives index -1 and throws, and a null list throws as well.
     */
    public ViewedContent getLastContent() {
        return contents.get(contents.size() - 1);
    }
}
