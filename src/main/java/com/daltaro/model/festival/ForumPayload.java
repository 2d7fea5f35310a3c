/*
 * The envelope of one forum message. A type string sits beside optional sub-objects for a chat,
 * reaction, refresh, stage clear, error, creator answer or muted user ID, together with the server
 * time and a count of chat users. Nothing in this class links the type to a particular filled
 * field, so any sub-object may be null. Only the chat, reaction, type and mute user ID have
 * setters, and the rest are filled only by deserialization.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumPayload extends Entity {

    private static final long serialVersionUID = -7334425815876218699L;

    /**
     * These are the type values. Their names line up with the sub-object fields, such as
     * "CREATOR_ANSWER" and creatorAnswer, but no code here enforces that pairing.
     */
    public static final String DATA_TYPE_CHAT = "CHAT";
    public static final String DATA_TYPE_REACTION = "REACTION";
    public static final String DATA_TYPE_REFRESH = "REFRESH";
    public static final String DATA_TYPE_CLEAR = "CLEAR_STAGE";
    public static final String DATA_TYPE_ERROR = "ERROR";
    public static final String DATA_TYPE_ANSWER = "CREATOR_ANSWER";
    public static final String DATA_TYPE_MUTE = "MUTE";

    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {

    }

    /**
     * Primitive, so a payload without "server_time" reads as 0.
     */
    @SerializedName("server_time")
    private long serverTime;
    private String type;
    private ForumChat chat;

    @SerializedName("reaction")
    private ForumReaction reaction;
    private ForumRefresh refresh;

    /**
     * A ForumClear has no fields, so this being null or non-null is its only information.
     */
    @SerializedName("clear_stage")
    private ForumClear clearStage;

    /**
     * Primitive and bound from "chat_users", so an absent count reads as 0 rather than null.
     */
    @SerializedName("chat_users")
    private int chatUsersCount;

    private ForumError error;

    @SerializedName("creator_answer")
    private ForumAnswer creatorAnswer;

    @SerializedName("mute_user_id")
    private String muteUserId;

    public ForumChat getChat() {
        return chat;
    }

    public void setChat(ForumChat forumChat){
        this.chat = forumChat;
    }

    public ForumReaction getReaction() {
        return reaction;
    }

    public void setReaction(ForumReaction reaction){
        this.reaction = reaction;
    }

    public long getServerTime() {
        return serverTime;
    }

    public ForumRefresh getRefresh() {
        return refresh;
    }

    public ForumClear getClearStage() {
        return clearStage;
    }

    public int getChatUsersCount() {
        return chatUsersCount;
    }

    public ForumError getError() {
        return error;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMuteUserId() {
        return muteUserId;
    }

    public void setMuteUserId(String muteUserId) {
        this.muteUserId = muteUserId;
    }

    public ForumAnswer getCreatorAnswer() {
        return creatorAnswer;
    }

    @Override
    public String toString() {
        // The log output labels the clearStage field as "closeStage", so search for that name in
        // logs.
        return "ForumPayload{" +
                "chat=" + chat +
                ", reaction=" + reaction +
                ", type='" + type + '\'' +
                ", serverTime=" + serverTime +
                ", refresh=" + refresh +
                ", closeStage=" + clearStage +
                ", creatorAnswer=" + creatorAnswer +
                ", muteUserId='" + muteUserId + '\'' +
                ", error=" + error +
                ", chatUsersCount=" + chatUsersCount +
                '}';
    }

}
