/*
 * Binds push preference toggles to the model. onStart fills the view from the screen passed in and
 * the model's stored device preferences, and each toggle change is forwarded to the model as a
 * preference update.
 */
package com.daltaro.presenters;

import android.preference.Preference;

import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.mvp.view.PushSettingsView;
import com.daltaro.net.DevicePreferencesRequest;

/**
 * Presenter for Push preferences.
 * Binds the PushSettingsView data.
 */
public class PushPreferencesPresenter implements Preference.OnPreferenceChangeListener {

  private final PushSettingsView view;
  private Screen.PushNotificationScreen screen;
  private final Model model;

  public PushPreferencesPresenter(PushSettingsView view, Screen.PushNotificationScreen screen) {
    this.view = view;
    this.screen = screen;
    this.model = Model.getInstance();
  }

  public void onStart() {
    view.setupPreferences(screen, model.getDevicePreferences());
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    boolean handled = false;
    // Returning false for a non-Boolean value tells Android's preference framework not to store
    // the new value.
    if (newValue instanceof Boolean) {
      // The preference key must exactly match the name of a DevicePreferencesRequest.Type
      // constant; otherwise valueOf throws IllegalArgumentException.
      DevicePreferencesRequest.Type key = DevicePreferencesRequest.Type.valueOf(preference.getKey());
      model.updatePreference(key, (Boolean) newValue);
      handled = true;
    }

    return handled;
  }
}
