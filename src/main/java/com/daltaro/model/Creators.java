/*
 * Component holding a title and a list URL, with the URL read from the JSON key listURL;
 * getListUrl turns a missing URL into an empty string.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Creators extends Component {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = 1158959723871846704L;

    //--- Members ------------------------------------------------------------------------------------------------
    private String title;
    @JsonProperty("listURL") private String listUrl;

    //--- Getters ------------------------------------------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    //--- Setters ------------------------------------------------------------------------------------------------
    void setTitle(String title) {
        this.title = title;
    }

    public String getListUrl() {
        // Returns "" when no URL was set or the JSON gave null, so callers need no null check.
        return (listUrl != null) ? listUrl : "";
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    @Override
    public String toString() {
        return "Creators{" +
            "title=" + title +
            "listUrl=" + listUrl +
            '}';
    }
}
