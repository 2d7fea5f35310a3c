/*
 * Lists what ProfilePresenter needs from the profile screen: swipe indicators, transitions,
 * toolbar and background, the user or creator card, vote and notification icons, paging data, and
 * navigation to activities, web pages, email and the pay gate. isActivityValid() lets the
 * presenter skip navigation once the activity is gone.
 */
package com.daltaro.profile;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ViewedContent;

import java.util.List;

public interface ProfileView extends ComponentAwareHandler {

    void setTopSwipeIndicatorGone();

    void setTopSwipeIndicatorVisible();

    void setBottomSwipeIndicatorGone();

    void setBottomSwipeIndicatorVisible();

    void setTopIndicatorDown();

    void setBottomIndicatorDown();

    void overrideTransitionForSideNav();

    void overrideTransitionForOtherNav();

    void setBackground(Background background);

    /**
     * Shows a page from raw HTML, as the terms request returns it, and not from a URL.
     */
    void navigateToWebPageWithHtml(String html);

    void setLoading(boolean visible);

    void appendData(List<ContentReference> contentReferences);

    void onBackPressed();

    void initializeCreatorCard();

    void initializeUserCard();

    void setSelfProfileNavigation();

    void setUserProfileNavigation();

    void setCreatorProfileNavigation();

    void setChangePasswordVisible(boolean visible);

    void showFollowToast(String name);

    void setToolbarIconColor(int color);

    void navigateToWebPage(String helpCenterUrl);

    void navigateToEmail(String emailSupport);

    void navigateToActivity(Class handler);

    void setupToolbar(int color);

    void setGoVipButton(String label);

    void startCinemaActivity(ViewedContent content, String origin);

    /**
     * Gets the follow state to show; the presenter flips it before a vote is confirmed.
     */
    void refreshVoteIcon(boolean following);

    /**
     * Opens the activity and clears the back stack, as logout uses to reach login.
     */
    void navToActivityClearHistory(Class handler);

    void setNotificationIcon(String imageUrl);

    /**
     * Sets up the badge; updateNotificationBadge then shows the count from the server.
     */
    void setNotificationBadge();

    void updateNotificationBadge(int count);

    boolean isActivityValid();

    /**
     * Opens the pay gate for one content item, with the profile's user id and an origin label.
     */
    void launchPaygate(ContentReference reference, String userId, String origin);

    void launchPaygate();
}
