package com.daltaro.room;

import com.daltaro.model.room.Room;

/**
 * Interface for passing a Room Config into fragments.
 */
public interface RoomReceiver<T extends Room> {
    /**
     * The room is stored in the fragment arguments, so it must be set before the fragment creates
     * its view.
     */
    void setRoom(T room);
}
