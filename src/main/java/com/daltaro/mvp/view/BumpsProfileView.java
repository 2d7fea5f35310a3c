package com.daltaro.mvp.view;

/**
 * Defines methods that MUST be implemented by User Profile Views
 */
public interface BumpsProfileView extends UserProfileView
{
    /**
     * Set the bumps received of the user
     *
     * @param bumpsReceived number of bumps received
     */
    void setBumpsReceived(final int bumpsReceived);

    /**
     * Set the bumps given of the user
     * @param bumpsGiven number of bumps given
     */
    void setBumpsGiven(final int bumpsGiven);

    /**
     * Sets the label text for this week's status; setThisWeekStatus sets its value.
     */
    void setThisWeekStatusLabel(final String labelValue);

    void setThisWeekStatus(final String weekStatus);

    /**
     * Labels are set apart from the numeric counts above.
     */
    void setBumpsGivenLabel(final String labelValue);

    void setBumpsReceivedLabel(final String labelValue);
}
