/*
 * Models a chat room that Jackson reads from JSON under the "chat.room" name registered in Room,
 * adding branding, stream URL, stage and composer settings to Room's common fields.
 * ComponentHandlerMapping ties the type to ChatRoomFragment. The nested Builder gathers an id,
 * tracking, stream URL and stage flag. build() creates the room through buildWithoutValidation()
 * and then passes it to AppUtils.checkClassInvariants.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ComponentHandlerMapping;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.FestivalBuilder;
import com.daltaro.room.chat.ChatRoomFragment;

/**
 * A data class for representing a chat room within the API.
 */
@ComponentHandlerMapping(ChatRoomFragment.class)
public class ChatRoom extends Room {
    private static final long serialVersionUID = 8433025971250541431L;

    /**
     * Jackson fills this from the dotted JSON key rather than from the field name.
     */
    @JsonProperty("show.branding.icon")
    private boolean showBrandingIcon;
    /**
     * Unlike its neighbours this field has no JsonProperty key, and the builder writes it
     * directly.
     */
    private String streamURL;
    @JsonProperty("enable.stage")
    private boolean enableStage;
    @JsonProperty("enable.composer")
    private boolean enableComposer;

    public boolean isShowBrandingIcon() {
        return showBrandingIcon;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public boolean isEnableStage() {
        return enableStage;
    }

    public boolean isEnableComposer() {
        return enableComposer;
    }

    @Override
    public String toString() {
        return "ChatRoom{"
                + "showBrandingIcon=" + showBrandingIcon
                + ", streamURL='" + streamURL + '\''
                + ", enableStage=" + enableStage
                + ", enableComposer=" + enableComposer
                + '}';
    }

    /**
     * A builder for creating new instances of {@link ChatRoom}s.
     */
    public static class Builder extends FestivalBuilder<ChatRoom> {
        /**
         * These start as "" and a fresh Tracking, the same values Room's constructor uses, so a
         * room built with no setters keeps non-null id and tracking.
         */
        private String roomId = "";
        private Tracking tracking = new Tracking();
        /**
         * Holds the room from the most recent build. Each build call replaces it.
         */
        private ChatRoom room;
        private String streamURL;
        private boolean enableStage;

        /**
         * Creates the room through buildWithoutValidation and then runs
         * AppUtils.checkClassInvariants on it before returning it. What happens on a failed check
         * is left to AppUtils.
         */
        public ChatRoom build() {
            room = buildWithoutValidation();
            AppUtils.checkClassInvariants(room);
            return room;
        }

        @Override
        public ChatRoom buildWithoutValidation() {
            // A new instance is made on each call, so later setter calls never change a room
            // already returned. Only the stream URL and stage flag are copied here, so
            // showBrandingIcon and enableComposer keep their false defaults.
            room = new ChatRoom();
            room.setId(roomId);
            room.setTracking(tracking);
            room.streamURL = streamURL;
            room.enableStage = enableStage;
            return room;
        }

        @Override
        public ChatRoom emptyBuild() {
            // Ignores every builder value and returns a room holding only the constructor
            // defaults.
            return new ChatRoom();
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setStreamURL(String streamURL) {
            this.streamURL = streamURL;
            return this;
        }

        public Builder setTracking(Tracking tracking) {
            this.tracking = tracking;
            return this;
        }

        public Builder setEnableStage(boolean enableStage) {
            this.enableStage = enableStage;
            return this;
        }
    }
}
