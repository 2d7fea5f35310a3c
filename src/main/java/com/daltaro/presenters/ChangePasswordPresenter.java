/*
 * Runs the change-password screen. onStart styles the view from the screen component and the nav
 * bar colors and subscribes to account-update events; onStop removes that subscription.
 * updatePassword writes the old and new passwords onto the model's shared user login and asks the
 * model to update the account. The outcome arrives later through the nested listener, which passes
 * success or failure to the view only for ACCOUNT_UPDATE events. updateButtonState enables saving
 * only when each of the three fields is non-empty.
 */
package com.daltaro.presenters;

import com.daltaro.AppUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.mvp.view.ChangePasswordView;

import java.lang.ref.WeakReference;

/**
 * Presenter for changing account password.
 * Binds the ChangePasswordView data.
 */
public class ChangePasswordPresenter {

  private final ChangePasswordView view;
  private final Model model;
  private final ChangePasswordListener listener;

  public ChangePasswordPresenter(ChangePasswordView view) {
    this.view = view;
    this.model = Model.getInstance();
    this.listener = new ChangePasswordListener(this);
  }

  public void onStart() {
    // The cast needs the model to have a ChangePasswordScreen registered for this view's class;
    // any other component type throws ClassCastException here.
    Screen.ChangePasswordScreen screen = (Screen.ChangePasswordScreen) model.getComponent(view.getClass());
    view.setupView(screen, ComponentFacade.getNavBarBackgroundColor(),
        ComponentFacade.getNavBarTextColor(), ComponentFacade.getNavBarIconTintColor());
    // Registered on every start and removed in onStop, so the view hears about account updates
    // only while the screen is started.
    model.addListener(listener, Model.Event.ACCOUNT_UPDATE);
  }

  public void onStop() {
    model.removeListener(listener);
  }

  public void savePassword() {
    view.save();
  }

  /**
   * Update accounts password.
   * @param oldPassword the old password
   * @param newPassword the new password
   */
  public void updatePassword(String oldPassword, String newPassword) {
    UserLogin userLogin = model.getUserLogin();
    // With no logged-in user nothing is sent, and the view gets neither a success nor an error
    // callback.
    if (userLogin != null) {
      // Both passwords are set on the same UserLogin object the model returned, so they stay on it
      // after the request.
      userLogin.setPassword(oldPassword);
      userLogin.setNewPassword(newPassword);
      Model.getInstance().updateAccount(userLogin);
    }
  }

  /**
   * Verification of all the password EditText.
   * @param oldPassword the old password
   * @param newPassword the new password
   * @param confirmPassword password confirmation
   */
  public void updateButtonState(String oldPassword, String newPassword, String confirmPassword) {
    // Example: fields "a", "b" and "" keep the button disabled, and "a", "b", "c" enable it.
    view.enableButton(!AppUtils.isEmpty(oldPassword) && !AppUtils.isEmpty(newPassword)
        && !AppUtils.isEmpty(confirmPassword));
  }

  static class ChangePasswordListener implements Model.ModelListener {

    /**
     * A weak reference keeps the model's listener registration from holding the presenter and its
     * view alive; once collected, callbacks are ignored.
     */
    final WeakReference<ChangePasswordPresenter> presenterRef;

    ChangePasswordListener(ChangePasswordPresenter presenter) {
      presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object eventPayload) {
      ChangePasswordPresenter presenter = presenterRef.get();
      if (presenter != null && event.equals(Model.Event.ACCOUNT_UPDATE)) {
        presenter.view.onPasswordUpdated();
      }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable throwable) {
      ChangePasswordPresenter presenter = presenterRef.get();
      if (presenter != null && event.equals(Model.Event.ACCOUNT_UPDATE)) {
        presenter.view.showError(throwable);
      }
    }
  }
}
