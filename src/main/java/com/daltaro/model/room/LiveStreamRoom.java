/*
 * Models a live stream room that Jackson reads under the "live.stream.room" name, adding a video
 * session id to Room's fields. ComponentHandlerMapping ties it to LiveStreamFragment. Its Builder
 * sets id, tracking and session id, and build() runs AppUtils.checkClassInvariants on the new
 * room.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.ComponentHandlerMapping;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.FestivalBuilder;
import com.daltaro.room.livestream.LiveStreamFragment;

/**
 * A data class for representing a live stream room within the API.
 */
@ComponentHandlerMapping(LiveStreamFragment.class)
public class LiveStreamRoom extends Room {
    private static final long serialVersionUID = 8433025971250541431L;

    /**
     * This is the only field in this class marked ClassInvariant. Its value comes from the JSON
     * key "livestream.session.id".
     */
    @ClassInvariant
    @JsonProperty(value = "livestream.session.id")
    private String liveStreamVideoSessionId;

    public String getLiveStreamVideoSessionId() {
        return liveStreamVideoSessionId;
    }

    @Override
    public String toString() {
        // The output embeds Room's own RoomData{...} text, so it lists the common fields as well.
        return "LiveStreamRoom{" + super.toString() + ", liveStreamVideoSessionId="
                + liveStreamVideoSessionId + "}";
    }

    /**
     * A builder for creating new instances of {@link LiveStreamRoom}s.
     */
    public static class Builder extends FestivalBuilder<LiveStreamRoom> {
        /**
         * Unlike ChatRoom.Builder, roomId and tracking start null. A room built without calling
         * their setters therefore gets a null id and null tracking, which overwrite the non-null
         * defaults from Room's constructor.
         */
        private String roomId;
        private Tracking tracking;
        private LiveStreamRoom room;
        private String liveStreamVideoSessionId;

        /**
         * Builds without validation first and then hands the room to
         * AppUtils.checkClassInvariants.
         */
        public LiveStreamRoom build() {
            room = buildWithoutValidation();
            AppUtils.checkClassInvariants(room);
            return room;
        }

        @Override
        public LiveStreamRoom buildWithoutValidation() {
            // Each call creates a fresh room and stores it in the room field. The session id is
            // assigned directly because the nested builder can reach the private field.
            room = new LiveStreamRoom();
            room.setId(roomId);
            room.setTracking(tracking);
            room.liveStreamVideoSessionId = liveStreamVideoSessionId;
            return room;
        }

        @Override
        public LiveStreamRoom emptyBuild() {
            // Returns a room with constructor defaults only, so the session id stays null.
            return new LiveStreamRoom();
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setTracking(Tracking tracking) {
            this.tracking = tracking;
            return this;
        }

        public Builder setLiveStreamVideoSessionId(String liveStreamVideoSessionId) {
            this.liveStreamVideoSessionId = liveStreamVideoSessionId;
            return this;
        }
    }
}
