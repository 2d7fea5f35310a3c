/*
 * Jackson-mapped titled section holding the list of WindowGroup entries read from the
 * "window.groups" key; the setter lets code replace that list after parsing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WindowSection extends Entity {

    private static final long serialVersionUID = -653456858650067120L;

    private String title;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("window.groups")
    private List<WindowGroup> windowGroups;

    // Public Methods
    // region
    public String getTitle() {
        return title;
    }

    public List<WindowGroup> getWindowGroups() {
        // Returns the stored list, not a copy, and null when "window.groups" was absent.
        return windowGroups;
    }

    /**
     * Replaces the list reference; toString then prints the new groups.
     */
    public void setWindowGroups(List<WindowGroup> windowGroups) {
        this.windowGroups = windowGroups;
    }

    @Override
    public String toString() {
        return "WindowSection{" +
                "title='" + title + '\'' +
                ", windowGroups=" + windowGroups +
                '}';
    }
    // endregion
}
