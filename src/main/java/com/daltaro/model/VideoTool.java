/*
 * Has no fields, so every key of a tool entry is skipped through Entity.
 */
package com.daltaro.model;

/**
 * One tool of the video or GIF workspace template. No member of it is read by the app.
 */
public class VideoTool extends Entity {

    private static final long serialVersionUID = 206647307215679384L;
}
