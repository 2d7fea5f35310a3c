/*
 * A component holding a displayed title, a description and a featured flag, which Jackson reads
 * from displayed_title, displayed_description and is_featured; all three have getters only.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Component;

public class Metadata  extends Component {
    /**
     * Generated serialVersionUID.
     */
    private static final long serialVersionUID = 1832679817534721006L;

    @JsonProperty("displayed_title")
    private String title;

    @JsonProperty("displayed_description")
    private String description;

    @JsonProperty("is_featured")
    private boolean isFeatured;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    @Override
    public String toString() {
        // Labels values with their JSON keys rather than the field names and leaves the strings
        // unquoted.
        return "Metadata{" +
                "displayed_title=" + title +
                ", displayed_description=" + description +
                ", is_featured=" + isFeatured +
                '}';
    }
}
