package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Preview;
import com.daltaro.screen.style.EditProfileStyle;

/**
 * A view that displays edit profile information.
 */
public interface EditProfileView extends ComponentAwareHandler
{
    /**
     * Set the title to this view.
     *
     * @param title the displayed title for this view.
     */
    void setTitle(final String title);


    /**
     * Set the profile picture using a Preview object
     *
     * @param preview Preview that include avatar url
     */
    void setProfileAvatar(final Preview preview);

    /**
     * Sets the user name to be displayed.
     *
     * @param userName userName for this user.
     */
    void setUserName(final String userName);

    /**
     * Sets the display name of the user that's going to be displayed.
     *
     * @param displayName for this user.
     */
    void setDisplayName(final String displayName);

    /**
     * Sets the tagline shown on the edit profile screen.
     */
    void setProfileTagline(final String tagline);

    /**
     * Applies the custom style for the edit profile screen.
     */
    void setStyle(final EditProfileStyle style);

    /**
     * Notify the user that profile information was correctly saved.
     */
    void notifySaveSuccess();

    /**
     * Notifying the user user name is already in use.
     */
    void notifyDuplicateUserName();

    /**
    * Notifying the user user name is not entered in correct format
    */
    void notifyInvalidUserNameFormat();

    /**
     * Notifying the user user name has an invalid size
     */
    void notifyInvalidUserNameSize();
}
