/*
 * Passive view for choosing a username; every decision is delegated to EnterNamePresenter. Input
 * is lowercased as it is typed and checked by the presenter on each change, and it is submitted on
 * the keyboard's Done action or through submitName. The presenter answers by calling the
 * EnterNameView methods here, and the host activity hears the outcome through NameCallback. The
 * presenter is started at the end of onCreateView and stopped in onDestroyView so that its model
 * listener is removed.
 */
package com.daltaro.registration.username;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.Background;

import java.lang.ref.WeakReference;

public final class EnterNameFragment extends Fragment implements EnterNameView
{
	private EnterNamePresenter presenter;

	private RelativeLayout rootView;
	private EditText userName;
	private ProgressBar progressBar;
	private TextView descriptionText;

	public interface NameCallback
	{
		void onNameAccepted();
		void onNameRejected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The host activity is cast to NameCallback, so an activity that does not implement it
		// throws ClassCastException here.
		this.presenter = new EnterNamePresenter(this, (NameCallback)getActivity());
		this.rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_entername_screen, container, false);

		this.descriptionText = (TextView) rootView.findViewById(R.id.description_text);
		this.userName = (EditText) rootView.findViewById(R.id.enter_name);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

		// Every edit runs the presenter's validation, so size and format errors appear on the
		// field while the user types.
		UserNameWatcher watcher = new UserNameWatcher(presenter);
		this.userName.addTextChangedListener(watcher);

		InputFilter[] filters = new InputFilter[] {new LowercaseFilter()};
		this.userName.setFilters(filters);

		applyProgressColor();

		EditorActionHandler editorActionHandler = new EditorActionHandler();
		this.userName.setOnEditorActionListener(editorActionHandler);

		// Started last because start immediately sets the prompt, background and styling on the
		// views found above.
		presenter.start();
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Focus and keyboard are restored on each resume, and onPause hides the keyboard again.
		userName.requestFocus();
		AppUtils.showKeyboard(getActivity(), userName);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AppUtils.hideKeyboard(getActivity(), userName);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Guarded because the presenter is only created in onCreateView.
		if (presenter != null)
		{
			presenter.stop();
		}
	}

	@Override
	public void enableProgressSpinner()
	{
		this.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void disableProgressSpinner()
	{
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setPrompt(String prompt)
	{
		this.descriptionText.setText(prompt);
	}

	@Override
	public void setBackground(Background background)
	{
		background.stylizeViewBackground(rootView);
	}

	@Override
	public void notifyInvalidUserNameFormat()
	{
		String error = getResources().getString(R.string.username_char_error);
		// setError followed by requestFocus makes the field show its error popup straight away;
		// the two methods below do the same.
		this.userName.setError(error);
		this.userName.requestFocus();
	}

	@Override
	public void notifyInvalidUserNameSize()
	{
		String error = getResources().getString(R.string.username_length_error);
		this.userName.setError(error);
		this.userName.requestFocus();
	}

	@Override
	public void notifyDuplicateUserName()
	{
		String error = getResources().getString(R.string.user_exists);
		this.userName.setError(error);
		this.userName.requestFocus();
	}

	@Override
	public void setUiConfig(RegistrationNameUiConfig uiConfig)
	{
		UiHelper.applyFontAndColor(this.userName, uiConfig.getUserNameFont(), uiConfig.getColorText());

		this.userName.setHintTextColor(uiConfig.getColorHint());

		Drawable background = this.userName.getBackground();
		// SRC_ATOP tints the field's background, its underline, with the separator color.
		background.setColorFilter(uiConfig.getColorSeparator(), PorterDuff.Mode.SRC_ATOP);

		UiHelper.applyFontAndColor(this.descriptionText, uiConfig.getDescriptionFont(), uiConfig.getColorDescription());
	}

	private void applyProgressColor()
	{
		Drawable progressDrawable = progressBar.getIndeterminateDrawable();
		int accentColor = UiHelper.accentSecondaryColor;
		progressDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Passes the raw text to the presenter, which either rejects it at once or starts the server
	 * availability check.
	 */
	public void submitName()
	{
		String enteredName = userName.getText().toString();
		presenter.submitUserName(enteredName);
	}

	private class EditorActionHandler implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				submitName();
			}

			// Returning false leaves the action unconsumed, so the editor's default Done handling
			// still runs after the submit.
			return false;
		}
	}

	/**
	 * Holds the presenter weakly so the listener attached to the EditText does not keep it
	 * reachable. The boolean from isValidUserName is ignored; only its error display matters here.
	 */
	private static class UserNameWatcher implements TextWatcher
	{
		private WeakReference<EnterNamePresenter> presenterRef;

		private UserNameWatcher(EnterNamePresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			EnterNamePresenter presenter = presenterRef.get();
			if (presenter != null)
			{
				String text = s.toString();
				presenter.isValidUserName(text);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

	/**
	 * Lowercases inserted text. Returning null accepts the source unchanged, per the InputFilter
	 * contract. For example, pasting "Ab1" finds 'A' and returns "ab1", while typing "b" returns
	 * null.
	 */
	private static class LowercaseFilter implements InputFilter
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			boolean silentlyChangeTextToLowerCase = false;

			for (int i = start; i < end; i++)
			{
				if (Character.isUpperCase(source.charAt(i)))
				{
					silentlyChangeTextToLowerCase = true;
					break;
				}
			}

			if (silentlyChangeTextToLowerCase)
			{
				// Only the inserted range from start to end is copied, and a plain String is
				// returned, so any spans on the source are dropped.
				char[] v = new char[end - start];
				TextUtils.getChars(source, start, end, v, 0);
				String lcString = new String(v);
				lcString = lcString.toLowerCase();
				return lcString;
			}
			else
			{
				return null;
			}
		}
	}

}
