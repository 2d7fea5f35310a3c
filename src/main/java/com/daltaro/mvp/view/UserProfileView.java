package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Preview;

/**
 * Defines methods that MUST be implemented by User Profile Views in order to allow common behaviors across
 * all of them
 */
public interface UserProfileView extends ComponentAwareHandler
{
    /**
     * Set the profile picture using a Preview object
     *
     * @param preview Preview that include avatar url
     */
    void setProfileAvatar(final Preview preview);

    /**
     * Sets the default avatar from its url
     *
     * @param url url of image of default avatar
     */
    void setDefaultAvatar(final String url);

    /**
     * Marks the avatar as belonging to a VIP user.
     */
    void setVipMarkAtAvatar();

    /**
     * Marks the avatar as belonging to a verified user.
     */
    void setVerifiedMarkAtAvatar();

    /**
     * Shows the avatar without the VIP mark.
     */
    void setNonVipMarkAtAvatar();

    /**
     * Sets the profile name for the specific user that's going to be displayed.
     *
     * @param name primary name for the user profile.
     */
    void setPrimaryName(final String name);

    /**
     * Sets the profile name for the specific user that's going to be displayed.
     *
     * @param name secondary name for the user profile.
     */
    void setSecondaryName(final String name);
}
