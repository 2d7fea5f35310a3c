/*
 * Tracks a VIP room for the screen shown: it sends view-tracking pings and records the room id as
 * the current screen and room.
 */
package com.daltaro.room.vipchat;

import com.daltaro.model.Screen;
import com.daltaro.model.room.Room;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.room.CurrentRoom;

public class VipPresenter {
    private Screen.ForumScreen forumScreen;
    Room room;

    public VipPresenter(Screen.ForumScreen forumScreen, Room room) {
        this.forumScreen = forumScreen;
        this.room = room;
    }

    public void onResumeVisibility(boolean isResumed, boolean isVisibleToUser) {
        // Pings only when a room exists and the page is both resumed and visible; the fragment
        // calls it from onResume and from visibility changes.
        if (room != null && isResumed && isVisibleToUser) {
            Requests.sendTrackingPing(room.getTracking().getComponentViewTrackingUrls());
        }
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (isVisibleToUser && room != null) {
            // Only a page becoming visible updates the shared screen and room id; hiding leaves
            // the last values.
            PayGateTracker.getInstance().setScreenId(room.getId());
            CurrentRoom.getInstance().setRoomName(room.getId());
        }
    }
}
