/*
 * Holds the rules and network flow for choosing a username on behalf of an EnterNameView. The
 * constructor reads the RegistrationName component and the current login; start registers for
 * ACCOUNT_UPDATE and styles the view. submitUserName checks the name locally and then asks the
 * server whether it is free. On success, ValidationCallback writes the name into the login and
 * calls updateAccount, and AccountListener turns the model's answer into onNameAccepted or
 * onNameRejected. Both listeners hold the presenter weakly.
 */
package com.daltaro.registration.username;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.Background;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.model.registration.registration.RegistrationName;
import com.daltaro.net.Requests;

import java.lang.ref.WeakReference;

public class EnterNamePresenter
{
	private EnterNameView view;
	private EnterNameFragment.NameCallback callback;
	private Model model;
	AccountListener listener;
	private RegistrationName registrationName;
	UserLogin userLogin;
	private String pendingUserName;

	public EnterNamePresenter(EnterNameView view, EnterNameFragment.NameCallback callback)
	{
		this.view = view;
		this.callback = callback;
		this.model = Model.getInstance();
		this.listener = new AccountListener(this);

		// The component is looked up by the view's class, so it depends on which view type created
		// this presenter.
		this.registrationName = (RegistrationName)Component.fetchAndTrackComponent(view.getClass());
		// Captured once and reused both for the same-name check and for the later account update.
		this.userLogin = model.getUserLogin();
	}

	public void start()
	{
		model.addListener(listener, Model.Event.ACCOUNT_UPDATE);
		showPrompt();

		applyBackground();
		applyUiConfig();
	}

	public void stop()
	{
		if (model != null && listener != null)
		{
			model.removeListener(listener, Model.Event.ACCOUNT_UPDATE);
		}
	}

	public void submitUserName(String userName)
	{
		// The same-name check runs first, so resubmitting the current name, for example "anna"
		// while logged in as "anna", is rejected with no field error. An invalid name is rejected
		// after isValidUserName has shown its error.
		if (userName.equals(userLogin.getUsername()) || !isValidUserName(userName))
		{
			callback.onNameRejected();
		}
		else
		{
			view.enableProgressSpinner();
			// The name is held until the server confirms it is available; the login is changed
			// only then.
			pendingUserName = userName;
			String url = ComponentFacade.getNetworkResources().getUsernameValidityURL();
			Requests.validateUsername(new ValidationCallback(this), url, userName);
		}
	}

	public boolean isValidUserName(String input)
	{
		//is the name empty or too long?
		boolean validName = false;
		// For example, an empty input or 21 characters gives the size error, "Anna" gives the
		// format error, and "anna_1" passes.
		final int maxLength = 20;
		if (AppUtils.isEmpty(input) || input.length() > maxLength)
		{
			view.notifyInvalidUserNameSize();
		}
		else
		{
			//does the name use only lowercase letters, digits and underscores?
			if (!input.matches("[a-z0-9_]+"))
			{
				view.notifyInvalidUserNameFormat();
			}
			else
			{
				validName = true;
			}
		}

		return validName;
	}

	void showPrompt()
	{
		String prompt = ComponentFacade.getPrompt(registrationName);

		// An empty prompt leaves the view's existing text.
		if (!AppUtils.isEmpty(prompt))
		{
			view.setPrompt(prompt);
		}
	}

	void applyBackground()
	{
		Background background = registrationName.getBackground();
		view.setBackground(background);
	}

	void applyUiConfig()
	{
		int colorText = registrationName.getColorText().getColor();

		int colorUserHintText = registrationName.getColorTextPlaceholder().getColor();
		// The secondary accent color becomes the input's separator, and the placeholder color
		// becomes its hint color.
		int colorSeparator = registrationName.getColorAccentSecondary().getColor();

		int colorSecondaryText = registrationName.getColorTextSecondary().getColor();

		Font userNameFont = registrationName.getFontLabel1();
		Font descriptionFont = registrationName.getFontHeading1();

		RegistrationNameUiConfig uiConfig = new RegistrationNameUiConfig();
		uiConfig.setColorText(colorText)
				.setColorHint(colorUserHintText)
				.setColorSeparator(colorSeparator)
				.setColorDescription(colorSecondaryText)
				.setUserNameFont(userNameFont)
				.setDescriptionFont(descriptionFont);

		view.setUiConfig(uiConfig);
	}

	/**
	 * Any successful ACCOUNT_UPDATE counts as acceptance of the name. Events that arrive after the
	 * presenter has been collected are ignored.
	 */
	static class AccountListener implements Model.ModelListener
	{
		private WeakReference<EnterNamePresenter> presenterRef;

		AccountListener(EnterNamePresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onModelChanged(Model model, Model.Event event, Object modified)
		{
			EnterNamePresenter presenter = presenterRef.get();
			if (presenter != null)
			{
				presenter.view.disableProgressSpinner();
				presenter.callback.onNameAccepted();
			}
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable error)
		{
			EnterNamePresenter presenter = presenterRef.get();
			if (presenter != null)
			{
				presenter.view.disableProgressSpinner();
				presenter.callback.onNameRejected();
				AppUtils.handleError(error);
			}
		}
	}

	static class ValidationCallback extends WeakCallerCallback
	{
		ValidationCallback(EnterNamePresenter presenter) {
			super(presenter);
		}

		protected void handleValidation(UsernameValidation validation, EnterNamePresenter presenter)
		{
			// On availability the spinner stays on; AccountListener hides it once the model
			// answers.
			if (validation.getSuccess())
			{
				//Username is available, update the account in the model
				presenter.userLogin.setUsername(presenter.pendingUserName);
				presenter.model.updateAccount(presenter.userLogin);
			}
			else
			{
				//notify of duplicate username
				presenter.view.notifyDuplicateUserName();

				//Disable the progress bar on the screen
				presenter.view.disableProgressSpinner();

				//Call the callback
				presenter.callback.onNameRejected();
			}

		}

		/**
		 * A request failure hides the spinner and handles the error, but calls neither callback
		 * method.
		 */
		protected void handleFailure(ApiException error, EnterNamePresenter presenter)
		{
			presenter.view.disableProgressSpinner();
			AppUtils.handleError(error);
		}

		@Override
		protected void onSuccessCalled(Object object, Object weakObject)
		{
			// WeakCallerCallback hands back the presenter given to the constructor as weakObject.
			handleValidation((UsernameValidation)object, (EnterNamePresenter)weakObject);
		}

		@Override
		protected void onFailureCalled(ApiException exception, Object weakObject)
		{
			handleFailure(exception, (EnterNamePresenter)weakObject);
		}

	}
}
