/*
 * Contract for the push-notification view, which has a disabled state built from a
 * PushNotificationError and an enabled state built from the screen model. It also covers toolbar
 * styling and back navigation, and can send the user to the system app settings.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.PushNotificationError;

public interface PushNotificationView extends ComponentAwareHandler
{
    void setupDisabledView(PushNotificationError pushNotificationError);
    void setupEnabledView(Screen.PushNotificationScreen pushNotificationScreen);
    void setupToolbar(int titleColor);
    void setupToolbarTitle(String title, int arrowColor);
    void setBackground(Background background);
    void setEnabledView();
    void setDisabledView();
    void setToolbarIconColor(int color);
    void onBackPressed();
    void navigateAppSettings();
}
