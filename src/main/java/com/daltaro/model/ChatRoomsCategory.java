/*
 * Adds nothing to Entity except its own serialVersionUID.
 */
package com.daltaro.model;

/**
 * The "rooms" entry of a list menu. No member of it is read by the app.
 */
public class ChatRoomsCategory extends Entity {

    private static final long serialVersionUID = 8293099616144802551L;
}
