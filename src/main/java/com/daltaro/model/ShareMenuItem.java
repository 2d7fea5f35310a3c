/*
 * Has no fields, so every key of a share target entry is skipped through Entity.
 */
package com.daltaro.model;

/**
 * One share target of the publish screen template. No member of it is read by the app.
 */
public class ShareMenuItem extends Entity {

    private static final long serialVersionUID = -7863498899200636411L;
}
