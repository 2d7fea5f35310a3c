/*
 * Holds one process-wide room name that reads "invalid_room" until it is set. getInstance creates
 * the single instance on its first call.
 */
package com.daltaro.utils.room;

// Singleton class to track current Room name.
public class CurrentRoom {

    private String roomName = "invalid_room";

    private static CurrentRoom instance;

    public static CurrentRoom getInstance() {
        if (instance == null) {
            instance = new CurrentRoom();
        }
        return instance;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
