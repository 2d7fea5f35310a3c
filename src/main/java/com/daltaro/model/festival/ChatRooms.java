/*
 * Wraps the list of chat rooms read from the "room_list" JSON key.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;
import com.daltaro.model.room.ChatRoom;

import java.util.Collections;
import java.util.List;

public class ChatRooms extends Entity {

    private static final long serialVersionUID = -3217234224837663222L;

    @JsonProperty("room_list")
    private List<ChatRoom> rooms;

    /**
     * Returns an immutable empty list instead of null when no list was set, so callers can iterate
     * without a null check; a list that was set is returned as is.
     */
    public List<ChatRoom> getRooms() {
        return rooms != null ? rooms : Collections.<ChatRoom>emptyList();
    }

    public void setRooms(List<ChatRoom> rooms) {
        this.rooms = rooms;
    }

    @Override
    public String toString() {
        return "ChatRooms{" +
                "rooms=" + rooms +
                '}';
    }
}
