/*
 * A reaction sent in a forum payload: a type string, with "HEART" the only named value, and a
 * heart sub-object bound from "heart". It has getters and setters for both fields.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumReaction extends Entity {

    private static final long serialVersionUID = -6340673582923286541L;

    /**
     * The only reaction type defined here. The ReactionType marker has no members and does not
     * restrict the type field.
     */
    public static final String TYPE_HEART = "HEART";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReactionType {}

    private String type;

    @SerializedName("heart")
    private ReactionHeart heart;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * geHeart returns the heart sub-object as stored, which is null unless one was set or
     * deserialized.
     */
    public ReactionHeart geHeart() {
        return heart;
    }

    public void setHeart(ReactionHeart heart) {
        this.heart = heart;
    }

    @Override
    public String toString() {
        return "ForumReaction{" +
                "heart=" + heart +
                ", type='" + type + '\'' +
                '}';
    }

}
