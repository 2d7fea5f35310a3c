/*
 * Sets up the push-notification settings screen from its screen component and the nav bar colors.
 * It then switches the view between enabled and disabled layouts as the caller reports the push
 * setting, and sends the user to the app settings on request.
 */
package com.daltaro.presenters;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.mvp.view.PushNotificationView;

/**
 * Presenter for Push notifications.
 * Binds the PushNotificationView data.
 */
public class PushNotificationPresenter {

  private final PushNotificationView view;
  private final Model model;

  public PushNotificationPresenter(PushNotificationView view) {
    this.view = view;
    model = Model.getInstance();
  }

  public void onStart() {
    // Unlike other presenters, the screen is used without a null check, so a
    // PushNotificationScreen must be registered for this view's class.
    Screen.PushNotificationScreen screen = (Screen.PushNotificationScreen) model.getComponent(view.getClass());
    view.setBackground(screen.getBackground());
    view.setupToolbar(ComponentFacade.getNavBarBackgroundColor());
    view.setupToolbarTitle(screen.getTitle(), ComponentFacade.getNavBarTextColor());
    view.setupEnabledView(screen);
    // The disabled layout is built from the screen's error content.
    view.setupDisabledView(screen.getError());
    view.setToolbarIconColor(ComponentFacade.getNavBarIconTintColor());
  }

  /**
   * The state is supplied by the caller; the presenter does not read it itself.
   */
  public void onEnabledChanged(boolean pushNotificationEnabled) {
    if (pushNotificationEnabled) {
      view.setEnabledView();
    } else {
      view.setDisabledView();
    }
  }

  public void onSettingsClicked() {
    view.navigateAppSettings();
  }
}
