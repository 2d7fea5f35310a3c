/*
 * Models a VIP chat room that Jackson reads under the "vip.chat.room" name, adding a branding icon
 * flag to Room's fields. ComponentHandlerMapping ties it to VipFragment. Its Builder sets only id
 * and tracking, and build() runs AppUtils.checkClassInvariants on the result.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ComponentHandlerMapping;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.FestivalBuilder;
import com.daltaro.room.vipchat.VipFragment;

/**
 * A data class for representing a vip chat room within the API.
 */
@ComponentHandlerMapping(VipFragment.class)
public class VipChatRoom extends Room {
    private static final long serialVersionUID = 8433025971250541431L;

    /**
     * Read from the JSON key "show.branding.icon". The builder has no setter for it, so built
     * rooms keep false.
     */
    @JsonProperty("show.branding.icon")
    private boolean showBrandingIcon;

    public boolean isShowBrandingIcon() {
        return showBrandingIcon;
    }

    @Override
    public String toString() {
        // Only the branding flag is printed here; Room's fields are left out.
        return "VipChatRoom{"
                + "showBrandingIcon=" + showBrandingIcon
                + '}';
    }

    /**
     * A builder for creating new instances of {@link VipChatRoom}s.
     */
    public static class Builder extends FestivalBuilder<VipChatRoom> {
        /**
         * Both values start null, so a room built without their setters gets a null id and null
         * tracking in place of Room's defaults.
         */
        private String roomId;
        private Tracking tracking;
        private VipChatRoom room;

        /**
         * Creates the room through buildWithoutValidation and then passes it to
         * AppUtils.checkClassInvariants before returning it.
         */
        public VipChatRoom build() {
            room = buildWithoutValidation();
            AppUtils.checkClassInvariants(room);
            return room;
        }

        @Override
        public VipChatRoom buildWithoutValidation() {
            // A new room is created on each call and also stored in the room field.
            room = new VipChatRoom();
            room.setId(roomId);
            room.setTracking(tracking);
            return room;
        }

        @Override
        public VipChatRoom emptyBuild() {
            // Returns a room with only constructor defaults and none of the builder values.
            return new VipChatRoom();
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setTracking(Tracking tracking) {
            this.tracking = tracking;
            return this;
        }
    }
}
