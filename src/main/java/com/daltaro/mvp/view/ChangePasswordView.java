/*
 * Contract for a change-password view that is configured from a screen definition and three
 * colors, toggles its save button, and reports either success or an error.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;

public interface ChangePasswordView extends ComponentAwareHandler
{
    void setupView(final Screen.ChangePasswordScreen screen, final int backgroundColor, final int titleColor, final int backButtonColor);

    void onPasswordUpdated();
    void enableButton(boolean enable);
    void showError(Throwable error);
    void save();
}
