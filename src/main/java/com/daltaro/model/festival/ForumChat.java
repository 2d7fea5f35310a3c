/*
 * One forum chat message: its sender, text, optional media, timestamp and a type string, with
 * setters for building outgoing messages. getEventType turns the media's type string into an int
 * event code, and isOwnContent compares the sender with the logged-in user taken from the Model
 * singleton.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumChat extends Entity {

    private static final long serialVersionUID = 1485944302862056467L;

    /**
     * These strings are the media type values that getEventType compares against. The comparison
     * is exact and case-sensitive.
     */
    public static final String VOTE_TYPE_STRING = "VOTE_TYPE";
    public static final String GIF_STRING = "GIF";
    public static final String VIDEO_STRING = "VIDEO";
    public static final String IMAGE_STRING = "IMAGE";

    /**
     * Like the other marker annotations here, this one has no members and is kept only in source.
     * It does not constrain any value at compile time or at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatTypeStrings {
    }

    /**
     * These message type values belong to the separate type field. getEventType does not read
     * them.
     */
    public static final String MESSAGE_TYPE_TEXT = "TEXT";
    public static final String MESSAGE_TYPE_MEDIA = "MEDIA";

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    /**
     * These are the int codes that getEventType returns. UNKNOWN (-1) covers any media type string
     * that is not listed.
     */
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int GIF = 2;
    public static final int VIDEO = 3;
    public static final int VOTE_TYPE = 4;
    public static final int UNKNOWN = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    private long timeStamp;
    private ForumUser user;
    private String text;
    private ForumMedia media;
    /**
     * This is independent of media.getType(). A message can carry a type here and still map to
     * TEXT when it has no media.
     */
    private String type;

    public ForumUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public ForumMedia getMedia() {
        return media;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setTimeStamp(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setUser(final ForumUser forumUser) {
        this.user = forumUser;
    }

    public void setMedia(final ForumMedia media) {
        this.media = media;
    }

    /**
     * Returns true only when the sender, the logged-in user and that user's ID are all non-null
     * and the IDs are equal by equals. A sender with a null ID never matches.
     */
    public boolean isOwnContent() {
        if (user != null) {
            final UserLogin userLogin = Model.getInstance().getUserLogin();
            if (userLogin != null && userLogin.getId() != null && userLogin.getId().equals(user.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The media type decides the result, and a message without media counts as TEXT. For example,
     * media of type "GIF" returns 2 and type "gif" returns -1. When media is present, it is
     * expected to have a non-null type.
     */
    public int getEventType() {
        if (media == null) {
            return TEXT;
        } else if (media.getType().equals(IMAGE_STRING)) {
            return IMAGE;
        } else if (media.getType().equals(VIDEO_STRING)) {
            return VIDEO;
        } else if (media.getType().equals(GIF_STRING)) {
            return GIF;
        } else if (media.getType().equals(VOTE_TYPE_STRING)) {
            return VOTE_TYPE;
        } else {
            return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "ForumChat{" +
                "timeStamp=" + timeStamp +
                ", user=" + user +
                ", text='" + text + '\'' +
                ", media=" + media +
                ", type='" + type + '\'' +
                '}';
    }

}
