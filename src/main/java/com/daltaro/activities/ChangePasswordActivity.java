/*
 * Password-change screen backed by a ChangePasswordPresenter that is created and started in
 * createPage and stopped in onDestroy. setupView applies the screen settings to the background,
 * toolbar, save button and three password fields, and it registers this activity as their text
 * watcher and as the button's click listener. Each edit sends all three texts to
 * updateButtonState, and a click calls savePassword. save, enableButton, onPasswordUpdated and
 * showError implement ChangePasswordView for the presenter that holds this activity.
 */
package com.daltaro.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.mvp.view.ChangePasswordView;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.presenters.ChangePasswordPresenter;
import com.daltaro.utils.Validator;

public class ChangePasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ChangePasswordView
{
	private View rootView;
	private Button saveButton;
	private EditText currentPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private ChangePasswordPresenter presenter;

	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.activity_change_password );

		rootView = findViewById( R.id.change_password );

		// toolbar is not declared in this class, so it is an inherited field, assigned here before
		// setupView uses it.
		toolbar = (Toolbar)findViewById( R.id.toolbar );

		currentPassword = (EditText)findViewById( R.id.current_password );
		newPassword = (EditText)findViewById( R.id.new_password );
		confirmPassword = (EditText)findViewById( R.id.confirm_new_password );

		// Looked up through rootView, so the button must sit inside the change_password view.
		saveButton = (Button)rootView.findViewById( R.id.save_button );

		presenter = new ChangePasswordPresenter( this );
		presenter.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		presenter.onStop();
	}

	@Override
	public void setupView( Screen.ChangePasswordScreen settings,
						   @ColorInt int toolbarColor,
						   @ColorInt int titleColor,
						   @ColorInt int navIconColor )
	{
		settings.getBackground().stylizeViewBackground( rootView );

		// work on the top bar
		toolbar.setNavigationIcon( R.drawable.top_bar_back_arrow );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onBackPressed();
			}
		} );

		toolbar.setBackgroundColor( toolbarColor );
		toolbar.setTitle( settings.getTitle() );
		toolbar.setTitleTextColor( titleColor );
		UiHelper.tintToolbar( toolbar, navIconColor );

		ButtonColor buttonColor = settings.getSaveButtonColor();

		// states
		int[][] checkedStateList = new int[][]
				{
						new int[] {android.R.attr.state_enabled}, // enabled
						new int[] {-android.R.attr.state_enabled} // disabled
				};

		// Rows match the state rows above by index. A ColorStateList takes the first row whose
		// states match, so the -state_enabled row covers the disabled button.
		int[] textColors = new int[]
				{
						buttonColor.getForegroundColor(),				// enabled
						buttonColor.getForegroundColorDisabled()		// disabled
				};

		// aggregate
		ColorStateList colorStateList = new ColorStateList( checkedStateList, textColors );

		// backgrounds
		GradientDrawable enabledBackground = UiHelper.createRoundedBackground( Color.TRANSPARENT, UiHelper.dpThree, Color.TRANSPARENT, buttonColor.getBackgroundColor() );
		GradientDrawable disabledBackground = UiHelper.createRoundedBackground( Color.TRANSPARENT, UiHelper.dpThree, Color.TRANSPARENT, buttonColor.getBackgroundColorDisabled() );
		// States are checked in the order they are added, so the enabled entry comes first and the
		// negated entry catches the disabled case.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState( new int[] {android.R.attr.state_enabled}, enabledBackground );
		stateListDrawable.addState( new int[] {-android.R.attr.state_enabled}, disabledBackground );

		// bind...
		saveButton.setTextColor( colorStateList );
		saveButton.setOnClickListener( this );
		saveButton.setBackground( stateListDrawable );
		// Padding is set after setBackground because setting a background can replace the view's
		// padding with the drawable's padding.
		saveButton.setPadding( UiHelper.dpTwo, UiHelper.dpTwo, UiHelper.dpTwo, UiHelper.dpTwo );

		final @ColorInt int hintColor = settings.getTextFieldHintColor();
		final @ColorInt int inputColor = settings.getTextFieldColor();
		final Font textFont = settings.getTextFieldFont();

		currentPassword.setHintTextColor( hintColor );
		// All three fields share this activity as their watcher, so afterTextChanged cannot tell
		// which one changed and reads them all.
		currentPassword.addTextChangedListener( this );
		UiHelper.applyFontAndColor( (TextView)currentPassword, textFont, inputColor );
		newPassword.setHintTextColor( hintColor );
		newPassword.addTextChangedListener( this );
		UiHelper.applyFontAndColor( (TextView)newPassword, textFont, inputColor );
		confirmPassword.setHintTextColor( hintColor );
		confirmPassword.addTextChangedListener( this );
		UiHelper.applyFontAndColor( (TextView)confirmPassword, textFont, inputColor );

		currentPassword.setHint( settings.getCurrentHintText() );
		newPassword.setHint( settings.getNewHintText() );
		confirmPassword.setHint( settings.getConfirmHintText() );

		rootView.findViewById( R.id.text_fields_container ).setBackgroundColor( settings.getTextFieldContainer() );
		final @ColorInt int dividerColor = settings.getTextFieldSeparator();

		rootView.findViewById( R.id.divider_current ).setBackgroundColor( dividerColor );
		rootView.findViewById( R.id.divider_new ).setBackgroundColor( dividerColor );
	}

	@Override
	public void save()
	{
		EditText newPassword = (EditText)findViewById( R.id.new_password );
		EditText oldPassword = (EditText)findViewById( R.id.current_password );

		// Only the new and confirmation fields are validated here; the current password is passed
		// on unchecked.
		Validator.ValidationError error = Validator.validatePasswords(
				newPassword,
				(EditText)findViewById( R.id.confirm_new_password )
		);

		if ( error == null )
		{
			presenter.updatePassword( oldPassword.getText().toString(), newPassword.getText().toString() );
		}
		else
		{
			UiHelper.showAlert( ChangePasswordActivity.this, getResources().getString( error.messageResId ) );
			error.focusView();
		}
	}

	@Override
	public void onPasswordUpdated()
	{
		Toast.makeText( ChangePasswordActivity.this, R.string.password_updated, Toast.LENGTH_LONG ).show();
		finish();
	}

	@Override
	public void showError( Throwable e )
	{
		// Skips the toast once the activity is finishing, for example after onPasswordUpdated has
		// called finish.
		if ( !isFinishing() )
		{
			AppUtils.showErrorToast( e, ChangePasswordActivity.this );
		}
	}

	@Override
	public void enableButton( boolean enabled )
	{
		saveButton.setEnabled( enabled );
	}

	@Override
	public void onClick( View view )
	{
		// The click only asks the presenter to save and does not read the fields itself.
		presenter.savePassword();
	}

	/**
	 * Empty because only afterTextChanged is used, but TextWatcher requires all three methods.
	 */
	@Override
	public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 )
	{
	}

	@Override
	public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 )
	{
	}

	@Override
	public void afterTextChanged( Editable editable )
	{
		// Runs after every edit in any of the three fields and passes their full current texts.
		presenter.updateButtonState( currentPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString() );
	}
}
