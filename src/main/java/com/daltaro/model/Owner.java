/*
 * Owner read from JSON with a name and an image path under the key profile_image; CREATOR is a
 * public static marker string.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Owner extends Entity
{
    private static final long serialVersionUID = -8053439545763113916L;

    public static String CREATOR = "%%CREATOR%%";

    private String name;

    @JsonProperty("profile_image")
    private String profileImage;

    public String getName()
    {
        return name;
    }

    public String getProfileImage()
    {
        return profileImage;
    }

    @Override
    public String toString()
    {
        // Prints the image under the label profile_picture, not under the JSON key.
        return "Owner{" +
                ", name=" + name +
                ", profile_picture=" + profileImage +
                '}';
    }
}
