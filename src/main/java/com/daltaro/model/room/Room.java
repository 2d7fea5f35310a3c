package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.model.Color;
import com.daltaro.model.Component;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

/**
 * This class is used as a base for displaying data.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = "name", defaultImpl = Room.class)
@JsonSubTypes({
        // The "name" property picks the subclass. An unknown or missing name falls back to a plain
        // Room.
        @JsonSubTypes.Type(name = "web.room", value = WebRoom.class),
        @JsonSubTypes.Type(name = "chat.room", value = ChatRoom.class),
        @JsonSubTypes.Type(name = "vip.chat.room", value = VipChatRoom.class),
        @JsonSubTypes.Type(name = "live.stream.room", value = LiveStreamRoom.class),
        @JsonSubTypes.Type(name = "profile.room", value = ProfileRoom.class),
        @JsonSubTypes.Type(name = "content.room", value = ContentRoom.class),
})
public class Room extends Component {
    public static final long serialVersionUID = 5434374408347083988L;

    private String id;
    private Orientation orientation;
    private boolean isVip;
    private Tracking tracking;
    private String title;

    @JsonProperty("title.color")
    private Color titleColor;

    @JsonProperty("title.font")
    private Font titleFont;

    private String description;

    @JsonProperty("description.color")
    private Color descriptionColor;

    @JsonProperty("description.font")
    private Font descriptionFont;

    /**
     * Creates a room with default values.
     */
    public Room() {
        // Every field starts non-null so getters and toString work on an empty room, and
        // getTitleColorInt never dereferences null.
        id = "";
        orientation = Orientation.TOP;
        isVip = false;
        tracking = new Tracking();
        title = "";
        titleColor = new Color();
        titleFont = new Font();
        description = "";
        descriptionColor = new Color();
        descriptionFont = new Font();
    }

    /** Room ID */
    public final String getId() {
        return id;
    }

    /** Used to set the room id */
    protected final void setId(String id) {
        this.id = id;
    }

    /** Specifies how the room is anchored on the screen */
    public final Orientation getOrientation() {
        return orientation;
    }

    /** Used to set the room orientation */
    public final void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /** Whether it is a vip only room */
    public final boolean isVip() {
        return isVip;
    }

    /** Used to set the vip */
    protected final void setVip(boolean vip) {
        this.isVip = vip;
    }

    /** Tracking information of the room */
    public final Tracking getTracking() {
        return tracking;
    }

    /** Used to set the tracking property */
    protected final void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    /** Room title */
    public final String getTitle() {
        return title;
    }

    /** Used to set the room title */
    protected final void setTitle(String title) {
        this.title = title;
    }

    /** Value returned by the API */
    protected final Color getTitleColor() {
        return titleColor;
    }

    /** Used to set the title color */
    protected final void setTitleColor(Color titleColor) {
        this.titleColor = titleColor;
    }

    /** Value returned by the API */
    public final Font getTitleFont() {
        return titleFont;
    }

    /** Used to set the title font */
    protected final void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    /** Room description */
    public final String getDescription() {
        return description;
    }

    /** Used to set the description */
    protected final void setDescription(String description) {
        this.description = description;
    }

    /** Value returned by the API */
    protected final Color getDescriptionColor() {
        return descriptionColor;
    }

    /** Used to set the description color */
    protected final void setDescriptionColor(Color descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    /** Value returned by the API */
    public final Font getDescriptionFont() {
        return descriptionFont;
    }

    /** Used to set the description font */
    protected final void setDescriptionFont(Font descriptionFont) {
        this.descriptionFont = descriptionFont;
    }

    /** Used to pass to view module */
    public final int getTitleColorInt() {
        return titleColor.getColor();
    }

    /** Used to pass to view module */
    public final int getDescriptionColorInt() {
        return descriptionColor.getColor();
    }

    @Override
    public String toString() {
        return "RoomData{"
                + "id='" + id + '\''
                + ", orientation=" + orientation
                + ", vip=" + isVip
                + ", tracking=" + tracking
                + ", title='" + title + '\''
                + ", titleColor=" + titleColor
                + ", titleFont=" + titleFont
                + ", description='" + description + '\''
                + ", descriptionColor=" + descriptionColor
                + ", descriptionFont=" + descriptionFont
                + '}';
    }

    /**
     *
     * <p>Enum representing how the room is anchored on the screen</p>
     *
     * <ul>
     * <li>TOP</li>
     * <li>BOTTOM</li>
     * <li>STAND_ALONE</li>
     * </ul>
     *
     */
    public enum Orientation {
        TOP,
        BOTTOM,
        STAND_ALONE,
    }

    /**
     * A builder for creating new instances of {@link Room}s.
     */
    public static final class Builder {
        /**
         * Only the id and the VIP flag are applied. Every other field keeps the constructor
         * defaults.
         */
        private String roomId;
        private boolean vip;

        /**
         * Default room builder builds instances of Room
         */
        public Builder() {
            roomId = "";
        }

        /** Builds the Room */
        public Room build() {
            Room room = new Room();
            room.setId(roomId);
            room.setVip(vip);

            return room;
        }

        /** Builds an empty Room */
        public Room emptyBuild() {
            return new Room();
        }

        /** Add a id to the built Room */
        public Builder setId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        /** Add is vip room to the built room */
        public Builder setVip(boolean isVip) {
            this.vip = isVip;
            return this;
        }
    }

    // This is a singleton holder with a private constructor, and it carries no members of its own.
    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {}
    }
}
