/*
 * Contract for a view that renders push preferences from a screen definition together with the
 * device's stored preferences.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.Screen;

public interface PushSettingsView extends ComponentAwareHandler
{
    void setupPreferences(Screen.PushNotificationScreen screen, DevicePreferences devicePreferences);
}
