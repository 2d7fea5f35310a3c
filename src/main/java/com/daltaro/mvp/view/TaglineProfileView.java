package com.daltaro.mvp.view;

/**
 * Defines methods that MUST be implemented by User Profile Views with tagline feature enabled.
 */
public interface TaglineProfileView extends UserProfileView
{
    /**
     * Sets the tagline for the specific user that's going to be displayed.
     *
     * @param tagline to be displayed
     */
    void setTagline(final String tagline);
}
