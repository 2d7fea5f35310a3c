/*
 * Groups a section title and a list of PushNotificationItem entries, which Jackson reads from the
 * literal keys "section.title" and "section.items".
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.util.List;

public class PushNotificationSection extends Entity {

    private static final long serialVersionUID = 3540322167633640794L;

    @JsonProperty("section.title")
    private String title;

    @JsonProperty("section.items")
    private List<PushNotificationItem> items;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, which stays null when section.items was absent, so callers
     * must check before iterating.
     */
    public List<PushNotificationItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "PushNotificationSection{" +
                "title='" + title + '\'' +
                ", items=" + items +
                '}';
    }
}
