/*
 * Mutable holder the composer fills through setters; every field starts null and stays so unless
 * set, so readers must treat each value as optional.
 */
package com.daltaro.model;

/**
 * A text post for the composer's text upload; kept Serializable so a failed upload can be retried
 * from its notification. A uuid, when set, is the creator answer the text belongs to.
 */
public class TextOnlyUpload extends Entity {

    private static final long serialVersionUID = 5102581016154615891L;

    /**
     * The fields carry no JsonProperty, so any JSON mapping goes through the getter and setter
     * names.
     */
    private String uuid;

    private String name;

    private String description;

    private String content;

    /**
     * Kept as a plain string, so whatever colour format is set is passed on unchecked.
     */
    private String backgroundColor;

    private String backgroundImage;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the path of a local image file sent with the text, or null.
     */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Passing null removes the image again, leaving a text-only post.
     */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
