/*
 * Password-change screen that works with the Model directly. The ACCOUNT_UPDATE listener is added
 * in onResume and removed in onPause, so results reach it only while the screen is in the
 * foreground. save checks connectivity, validates the new and confirmed passwords, then sends a
 * UserLogin holding the old and new passwords to updateAccount. On success it shows a toast and
 * closes the screen. On failure it shows the API error text when the error is an ApiException.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppToolkit;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.ApiException;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.utils.Validator;
import com.sileria.android.Resource;

public class ChangePasswordPage extends BaseActivity implements ModelListener
{
	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.change_password );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Model.getInstance().addListener( this, Event.ACCOUNT_UPDATE );
	}


	@Override
	public void onPause()
	{
		super.onPause();
		Model.getInstance().removeListener( this, Event.ACCOUNT_UPDATE );
	}

	public void save( View view )
	{
		Validator.ValidationError error = null;

		if ( !AppToolkit.isNetworkOnline() )
		{
			// No field is attached to the offline error.
			error = new Validator.ValidationError( null, R.string.internet_not_connected );
		}
		else
		{
			EditText newPasswordTextView = (EditText)findViewById( R.id.new_password );
			EditText oldPasswordTextView = (EditText)findViewById( R.id.current_password );

			error = Validator.validatePasswords(
					newPasswordTextView,
					(EditText)findViewById( R.id.confirm_new_password )
			);

			if ( null == error )
			{
				UserLogin login = new UserLogin();
				login.setPassword( oldPasswordTextView.getText().toString() );
				login.setNewPassword( newPasswordTextView.getText().toString() );
				Model.getInstance().updateAccount( login );
			}
		}

		if ( null != error )
		{
			UiHelper.showAlert( ChangePasswordPage.this, Resource.getString( error.messageResId ) );
			error.focusView();
		}
	}


	@Override
	public void onModelChanged( Model model, Event event, Object value )
	{
		// The listener is registered for ACCOUNT_UPDATE only, yet the event is still checked
		// before acting.
		if ( event.equals( Event.ACCOUNT_UPDATE ) )
		{
			Toast.makeText( ChangePasswordPage.this, R.string.password_updated, Toast.LENGTH_LONG ).show();
			finish();
		}
	}


	@Override
	public void onModelFailure( Model model, Event event, Throwable error )
	{
		if ( event.equals( Event.ACCOUNT_UPDATE ) )
		{
			// Only ApiException failures produce an alert, and none once the activity is
			// finishing; handleError still receives every ACCOUNT_UPDATE failure.
			if ( error instanceof ApiException )
			{
				String errorString = ( (ApiException)error ).getErrorCode().getMessage();

				if ( !isFinishing() )
				{
					UiHelper.showAlert( ChangePasswordPage.this, errorString );
				}
			}

			AppUtils.handleError( error );
		}
	}

}
