/*
 * Carries a target room, window index and content id as a mutable event. WindowNavigationMediator
 * publishes it on its window change relay, and a default instance is used to clear that relay.
 */
package com.daltaro.model.room;

import com.daltaro.model.Component;

/**
 * An event describing a navigation to a room, a window index or a piece of content.
 */
public class NavigationEvent extends Component {
    private static final long serialVersionUID = -3675296040346790085L;
    private Room room;
    /**
     * An instance made with the no-arg constructor, as clearWindowChangeEvent does, carries -1
     * here along with a null room and null content id.
     */
    private int windowIndex = -1;
    private String contentId;

    public Room getRoom() {
        return room;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public String getContentId() {
        return contentId;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        // The room is printed through its own toString, so a nested RoomData{...} appears inside
        // this text.
        return "NavigationEvent{"
                + "room=" + room
                + ", windowIndex=" + windowIndex
                + ", contentId=" + contentId
                + '}';
    }
}
