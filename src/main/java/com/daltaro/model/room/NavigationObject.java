/*
 * Holds a deep link's event id and content id, set only through constructors. The no-arg form,
 * with both ids null, is what clearDeepLinkEvent publishes.
 */
package com.daltaro.model.room;

public class NavigationObject {
    private String eventId;
    private String contentId;

    public NavigationObject() {}

    public NavigationObject(String eventId) {
        this.eventId = eventId;
    }

    public NavigationObject(String eventId, String contentId) {
        this.eventId = eventId;
        this.contentId = contentId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getContentId() {
        return contentId;
    }
}
