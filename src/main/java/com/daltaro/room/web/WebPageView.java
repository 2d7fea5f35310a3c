/*
 * Declares what a host of a web page must offer WebViewPresenter: loading HTML or a URL, back
 * navigation, toolbar and header styling, starting activities or email, and pausing or resuming
 * the page.
 */
package com.daltaro.room.web;

import android.app.Activity;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.room.content.RoomHeader;

public interface WebPageView extends ComponentAwareHandler
{
    void loadHtml(String content);

    void loadUrl(String uri);

    void reload();

    boolean canNavigateBack();

    void navigateBack();

    void onBackPressed();

    void styleToolbar(int iconTintColor);

    void setRoomHeader(RoomHeader roomheader);

    void navigateToDestination(Class<? extends Activity> activityModel, boolean isPrimaryDestination,
            String link);

    void navigateToEmail(String link);

    void pauseWebView();

    void resumeWebView();
}
