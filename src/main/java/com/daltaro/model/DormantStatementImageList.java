/*
 * Wraps the list of festival Asset images read from the JSON key image_set, exposed through a
 * getter and printed by toString.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DormantStatementImageList extends Entity {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = 623561597376646171L;

    //--- Members ------------------------------------------------------------------------------------------------
    @ClassInvariant @JsonProperty("image_set") private List<com.daltaro.model.festival.Asset> imageSet;

    //--- Getter/Setters -----------------------------------------------------------------------------------------
    public List<com.daltaro.model.festival.Asset> getImageSet() {
        // Returns the stored list itself, so changes made through it alter this object; it is null
        // when the key was absent.
        return imageSet;
    }

    @Override
    public String toString() {
        return "DormantStatementImage{" +
            "image_set=" + imageSet +
            '}';
    }


}
