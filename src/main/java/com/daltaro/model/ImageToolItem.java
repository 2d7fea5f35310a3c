/*
 * Has no fields, so every key of a tool entry is skipped through Entity.
 */
package com.daltaro.model;

/**
 * One tool of the image workspace template. No member of it is read by the app.
 */
public class ImageToolItem extends Entity {

    private static final long serialVersionUID = -395563650524661814L;
}
