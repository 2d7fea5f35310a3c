/*
 * Deprecated entity holding only an image URL field, which has no accessor and is read only by
 * toString.
 */
package com.daltaro.model;

@Deprecated
public class Icon extends Entity {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = 8957488832759658591L;

    //--- Members ------------------------------------------------------------------------------------------------
    private String imageURL;

    @Override public String toString() {
        return "Icon{" +
            "imageURL='" + imageURL + '\'' +
            '}';
    }
}
