/*
 * Contract for a notifications screen view that is set up from a screen model, a toolbar title and
 * a background.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;

import java.util.List;

public interface NotificationsView extends ComponentAwareHandler
{
    void setScreen(Screen.NotificationsScreen screen);
    void setupToolbar(final String titleText, final int titleColor);
    void setBackground(Background background);
    /**
     * The whole list is passed at once; the spinner methods cover loading before it arrives.
     */
    void showNotification(List<Notification> notifications);
    void showSpinner();
    void disableSpinner();
}
