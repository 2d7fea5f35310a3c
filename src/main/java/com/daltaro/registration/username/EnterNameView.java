/*
 * Operations that EnterNamePresenter drives on the username screen: spinner, prompt, background,
 * field errors and styling. EnterNameFragment implements them.
 */
package com.daltaro.registration.username;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;

public interface EnterNameView extends ComponentAwareHandler
{
	void enableProgressSpinner();

	void disableProgressSpinner();

	void setPrompt(String prompt);

	void setBackground(Background background);

	void notifyInvalidUserNameFormat();

	void notifyInvalidUserNameSize();

	void notifyDuplicateUserName();

	void setUiConfig(RegistrationNameUiConfig config);
}
