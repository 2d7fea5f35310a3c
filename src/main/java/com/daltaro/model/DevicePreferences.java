/*
 * Models the device's notification settings as eight nullable Boolean flags, each read from and
 * written to the same snake_case key. toFormParamsMap turns them into form values, with toChar
 * encoding false as "0" and both true and null as "1". keyMap returns the raw values under the
 * same keys, nulls included. Setters let the flags be changed one by one before either map is
 * built.
 */
package com.daltaro.model;

import android.support.v4.util.ArrayMap;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class DevicePreferences extends Entity {

    private static final long serialVersionUID = 7956925307999458376L;

    /**
     * Boxed Boolean, so a key missing from the JSON or given as null stays null, distinct from
     * false.
     */
    @JsonProperty("notification_creator_post")
    private Boolean notificationCreatorPost;
    @JsonProperty("notification_follow_post")
    private Boolean notificationFollowPost;
    @JsonProperty("notification_comment_post")
    private Boolean notificationCommentPost;
    @JsonProperty("notification_private_message")
    private Boolean notificationPrivateMessage;
    @JsonProperty("notification_new_follower")
    private Boolean notificationNewFollower;
    @JsonProperty("notification_tag_post")
    private Boolean notificationTagPost;
    @JsonProperty("notification_mention")
    private Boolean notificationMention;
    @JsonProperty("notification_like_post")
    private Boolean notificationLikePost;


    public Boolean getNotificationCreatorPost() {
        return notificationCreatorPost;
    }

    /**
     * Setting a flag to null here makes toFormParamsMap send it as "1", the same as true.
     */
    public void setNotificationCreatorPost(Boolean notificationCreatorPost) {
        this.notificationCreatorPost = notificationCreatorPost;
    }

    public Boolean getNotificationFollowPost() {
        return notificationFollowPost;
    }

    public void setNotificationFollowPost(Boolean notificationFollowPost) {
        this.notificationFollowPost = notificationFollowPost;
    }

    public Boolean getNotificationCommentPost() {
        return notificationCommentPost;
    }

    public void setNotificationCommentPost(Boolean notificationCommentPost) {
        this.notificationCommentPost = notificationCommentPost;
    }

    public Boolean getNotificationPrivateMessage() {
        return notificationPrivateMessage;
    }

    public void setNotificationPrivateMessage(Boolean notificationPrivateMessage) {
        this.notificationPrivateMessage = notificationPrivateMessage;
    }

    public Boolean getNotificationNewFollower() {
        return notificationNewFollower;
    }

    public void setNotificationNewFollower(Boolean notificationNewFollower) {
        this.notificationNewFollower = notificationNewFollower;
    }

    public Boolean getNotificationTagPost() {
        return notificationTagPost;
    }

    public void setNotificationTagPost(Boolean notificationTagPost) {
        this.notificationTagPost = notificationTagPost;
    }

    public Boolean getNotificationMention() {
        return notificationMention;
    }

    public void setNotificationMention(Boolean notificationMention) {
        this.notificationMention = notificationMention;
    }

    public Boolean getNotificationLikePost() {
        return notificationLikePost;
    }

    public void setNotificationLikePost(Boolean notificationLikePost) {
        this.notificationLikePost = notificationLikePost;
    }


    /**
     * Prints null for flags that were never set, unlike toFormParamsMap, which encodes them as
     * "1".
     */
    @Override
    public String toString() {
        return "DevicePreferences{"
                + "notificationCreatorPost=" + notificationCreatorPost
                + ", notificationFollowPost=" + notificationFollowPost
                + ", notificationCommentPost=" + notificationCommentPost
                + ", notificationPrivateMessage=" + notificationPrivateMessage
                + ", notificationNewFollower=" + notificationNewFollower
                + ", notificationTagPost=" + notificationTagPost
                + ", notificationMention=" + notificationMention
                + ", notificationLikePost=" + notificationLikePost
                + '}';
    }

    /**
     * Builds a new map on each call, so changing it does not affect this object; each of the eight
     * keys always gets a "0" or "1" value.
     */
    public Map<String, String> toFormParamsMap() {
        // ArrayMap does not keep insertion order, so iteration order is not the order of the puts
        // below.
        Map<String, String> params = new ArrayMap<>();

        // These key strings repeat the @JsonProperty names and the keys in keyMap; renaming one
        // without the others makes the sent form and the parsed JSON disagree.
        String key = "notification_creator_post";
        // String.valueOf of a char gives a one-character string, so the value is "1" or "0".
        params.put(key, String.valueOf(toChar(notificationCreatorPost)));
        key = "notification_follow_post";
        params.put(key, String.valueOf(toChar(notificationFollowPost)));
        key = "notification_comment_post";
        params.put(key, String.valueOf(toChar(notificationCommentPost)));
        key = "notification_private_message";
        params.put(key, String.valueOf(toChar(notificationPrivateMessage)));
        key = "notification_new_follower";
        params.put(key, String.valueOf(toChar(notificationNewFollower)));
        key = "notification_tag_post";
        params.put(key, String.valueOf(toChar(notificationTagPost)));
        key = "notification_mention";
        params.put(key, String.valueOf(toChar(notificationMention)));
        key = "notification_like_post";
        params.put(key, String.valueOf(toChar(notificationLikePost)));
        return params;
    }

    /**
     * Checking null first avoids unboxing a null Boolean: null gives '1', Boolean.TRUE gives '1'
     * and Boolean.FALSE gives '0'.
     */
    static char toChar(Boolean preference) {
        return (preference == null || preference) ? '1' : '0';
    }

    /**
     * Unlike toFormParamsMap, values are not encoded and may be null, so callers must check before
     * unboxing. The map holds all eight keys even when their values are null.
     */
    public Map<String, Boolean> keyMap() {
        Map<String, Boolean> params = new ArrayMap<>();

        String key = "notification_creator_post";
        params.put(key, notificationCreatorPost);
        key = "notification_follow_post";
        params.put(key, notificationFollowPost);
        key = "notification_comment_post";
        params.put(key, notificationCommentPost);
        key = "notification_private_message";
        params.put(key, notificationPrivateMessage);
        key = "notification_new_follower";
        params.put(key, notificationNewFollower);
        key = "notification_tag_post";
        params.put(key, notificationTagPost);
        key = "notification_mention";
        params.put(key, notificationMention);
        key = "notification_like_post";
        params.put(key, notificationLikePost);
        return params;
    }
}
