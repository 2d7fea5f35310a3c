/*
 * Runs an edit-profile form for display name, user name, tagline and avatar, whose content and
 * styling arrive from EditProfilePresenter through the EditProfileView callbacks. createPage finds
 * the views, builds the presenter, attaches a user-name filter and watcher, and calls
 * presenter.onStart last so any callback made during it finds every field set. Each user-name edit
 * is lowercased and passed to the presenter for checking, and rejected names come back as notify
 * calls that mark the field. Tapping the avatar opens WorkspaceActivity with request code 9100,
 * and the returned image reaches the presenter as a bitmap. Save sends the raw text of the three
 * fields to saveProfile.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.mvp.view.EditProfileView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.presenters.EditProfilePresenter;
import com.daltaro.screen.style.EditProfileStyle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class EditProfileActivity extends BaseActivity implements EditProfileView
{
	private TextView menuSave;
	private EditText userName;
	private EditText displayName;
	private EditText userTagline;
	private ImageView avatarIcon;
	private CircleImageView userAvatar;
	private View rootView;
	/**
	 * Assigned by setStyle; the private style helpers and setMenuSaveText read it, so they must
	 * run only after that assignment.
	 */
	private EditProfileStyle uiConfig;
	/**
	 * One listener shared by all three text fields; created in createPage so it exists before
	 * setStyle attaches it.
	 */
	private View.OnFocusChangeListener profileFocusChangeListener;

	private EditProfilePresenter presenter;

	@Override
	public void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.activity_editprofile );

		// Built before the fields are wired because the user-name watcher holds a reference to it.
		presenter = new EditProfilePresenter( this );

		rootView = findViewById( R.id.edit_profile );
		toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		avatarIcon = ( ImageView ) findViewById( R.id.edit_profile_camera_icon );
		userAvatar = ( CircleImageView ) findViewById( R.id.user_avatar );
		displayName = ( EditText ) findViewById( R.id.edit_display_name );

		userName = ( EditText ) findViewById( R.id.edit_user_name );
		// Every change, including text put in by setUserName, sends the field's full text to the
		// presenter's user-name check.
		userName.addTextChangedListener( new PresenterTextWatcher( presenter ) );
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new LowerCaseInputFilter();
		// setFilters replaces any filters already on the field, so after this the lowercase filter
		// is the only one.
		userName.setFilters( filters );

		userTagline = ( EditText ) findViewById( R.id.edit_user_tagline );
		profileFocusChangeListener = new FocusSelectionResetListener();

		setupToolbar();

		// Called after all views, the focus listener and menuSave are assigned, because presenter
		// callbacks such as setStyle use them.
		presenter.onStart();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		presenter.onStop();
	}

	@Override
	public void setTitle( String title )
	{
		toolbar.setTitle( title );
	}

	@Override
	public void setDisplayName( String displayNameTxt )
	{
		displayName.setText( displayNameTxt );
	}

	@Override
	public void setUserName( String userNameTxt )
	{
		userName.setText( userNameTxt );
	}

	@Override
	public void setProfileTagline( String profileTaglineTxt )
	{
		// The tagline is shown only once the presenter supplies text; until then it keeps whatever
		// visibility the layout gives it.
		userTagline.setVisibility(View.VISIBLE);
		userTagline.setText( profileTaglineTxt );
	}

	@Override
	public void setProfileAvatar( Preview avatarpreview )
	{
		// A null preview leaves the current avatar drawable in place.
		if ( avatarpreview != null )
		{
			ViewGroup.LayoutParams imageParams = userAvatar.getLayoutParams();
			List< Asset > assets = FestivalComponentFacade.getAssets( avatarpreview );
			// Matches against the avatar's layout-params width, which is a pixel size only when
			// the layout fixes one.
			Asset medium = ( Asset ) DisplayUtils.getClosestAssetByWidth( imageParams.width, assets );

			// When no asset matches, nothing is loaded and the default avatar stays.
			if ( medium != null )
			{
				String imageUrl = medium.getImageUrl();
				UiHelper.getImageLoader().displayImage( imageUrl, userAvatar );
			}
		}
	}

	@Override
	public void setStyle( EditProfileStyle uiConfig )
	{
		this.uiConfig = uiConfig;

		// uiConfig is stored first because each helper below reads the field rather than the
		// parameter.
		uiConfig.getBackground().stylizeViewBackground( rootView );
		styleDisplayNameText();
		styleUserNameText();
		styleTaglineText();
		styleAvatar();
		setMenuSaveText();
	}

	private void showToast( String message )
	{
		Toast.makeText( getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
	}

	@Override
	public void notifySaveSuccess()
	{
		String notifyProfileSaved = getResources().getString( R.string.profile_saved );
		showToast(notifyProfileSaved);
	}

	@Override
	public void notifyInvalidUserNameFormat()
	{
		// The presenter decides when each of these fires; the view only sets the error text and
		// moves focus to the user-name field.
		userName.setError("User name may contain only lowercase letters, numbers, and underscores.");
		userName.requestFocus();
	}

	@Override
	public void notifyInvalidUserNameSize()
	{
		userName.setError("User name must be between 1 to 20 characters.");
		userName.requestFocus();
	}

	@Override
	public void notifyDuplicateUserName()
	{
		String userExistsMsg = getResources().getString( R.string.user_exists );
		userName.setError(userExistsMsg);
		userName.requestFocus();
	}

	@Override protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		// A cancelled result is ignored. Example: RESULT_OK with request code 9100 turns the
		// returned file into a bitmap and passes it to the presenter; any other non-cancelled
		// result leaves avatarBitmap null, so nothing happens.
		if ( resultCode != Activity.RESULT_CANCELED )
		{
			Bitmap avatarBitmap = null;

			if ( resultCode == Activity.RESULT_OK )
			{
				if ( requestCode == 9100 )
				{
					// Extract the image path from intent
					File file = AppUtils.getFileFromIntent( data );

					// Load the image at this filepath
					avatarBitmap = UiHelper.loadBitmap( file );
				}
			}

			// Also null when loadBitmap cannot produce an image, in which case the presenter is
			// not told.
			if ( null != avatarBitmap )
			{
				presenter.onAvatarSelected( avatarBitmap );
			}
		}
	}

	public void onAvatarTapAction( View view )
	{
		// Uses the same request code, 9100, that onActivityResult checks.
		WorkspaceActivity.launchForRequestCode( this, 9100, WorkspaceActivity.WorkspaceMode.IMAGE_PROFILE );
	}

	public void onSaveClick( View view )
	{
		// Text is sent untrimmed; checking is left to the presenter.
		String newDisplayName = displayName.getText().toString();
		String newUserName = userName.getText().toString();
		String newTagline = userTagline.getText().toString();

		presenter.saveProfile( newDisplayName, newUserName, newTagline );
	}

	private void setupToolbar()
	{
		toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		toolbar.setNavigationIcon( R.drawable.top_bar_back_arrow );

		toolbar.setTitleTextColor( ComponentFacade.getNavBarTextColor() );
		toolbar.setBackgroundColor( ComponentFacade.getNavBarBackgroundColor() );

		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				onBackPressed();
			}
		} );
		toolbar.inflateMenu( R.menu.menu_edit_profile );
		// Looked up only after the menu is inflated into the toolbar.
		menuSave = ( TextView ) findViewById( R.id.save_text );
	}

	private void styleDisplayNameText()
	{
		displayName.setOnFocusChangeListener(profileFocusChangeListener);
		displayName.setHintTextColor( uiConfig.getTextPlaceholderColor() );
		displayName.setTextColor( uiConfig.getFieldEnteredTextColor() );

		// SRC_ATOP keeps the background's shape and alpha while tinting it with the entered-text
		// color.
		displayName.getBackground().setColorFilter( uiConfig.getFieldEnteredTextColor(), PorterDuff.Mode.SRC_ATOP );
	}

	private void styleUserNameText()
	{
		userName.setOnFocusChangeListener(profileFocusChangeListener);
		userName.setHintTextColor( uiConfig.getTextPlaceholderColor() );
		userName.setTextColor( uiConfig.getFieldEnteredTextColor() );

		userName.getBackground().setColorFilter( uiConfig.getFieldEnteredTextColor(), PorterDuff.Mode.SRC_ATOP );
	}

	private void styleTaglineText()
	{
		userTagline.setOnFocusChangeListener(profileFocusChangeListener);
		userTagline.setHintTextColor( uiConfig.getTextPlaceholderColor() );
		userTagline.setTextColor( uiConfig.getFieldEnteredTextColor() );

		userTagline.getBackground().setColorFilter( uiConfig.getFieldEnteredTextColor(), PorterDuff.Mode.SRC_ATOP );
	}

	private void styleAvatar()
	{
		Drawable defaultAvatar = userAvatar.getDrawable();
		// SRC mode paints the whole default drawable in the add-image background color.
		defaultAvatar.setColorFilter( uiConfig.getAddImageBackgroundColor(), PorterDuff.Mode.SRC );
		userAvatar.setImageDrawable( defaultAvatar );
		userAvatar.setBorderColor( uiConfig.getAddImageStrokeColor() );
		userAvatar.setFillColor( uiConfig.getAddImageBackgroundColor() );

		avatarIcon.setColorFilter( uiConfig.getCameraIconUnselectedColor() );
	}

	private void setMenuSaveText()
	{
		menuSave.setText( uiConfig.getSaveButtonText() );
		menuSave.setTextColor( ComponentFacade.getNavBarTextColor() );
	}

	/**
	 * Holds the presenter weakly, so edits after the presenter is gone are skipped.
	 */
	private static class PresenterTextWatcher implements TextWatcher
	{
		private WeakReference< EditProfilePresenter > presenterRef;

		private PresenterTextWatcher( EditProfilePresenter presenter )
		{
			this.presenterRef = new WeakReference<>( presenter );
		}

		@Override
		public void beforeTextChanged( CharSequence charSequence, int i, int i2, int i3 )
		{

		}

		@Override
		public void onTextChanged( CharSequence charSequence, int i, int i2, int postChangedLength )
		{
			EditProfilePresenter presenter = presenterRef.get();
			if ( null != presenter )
			{
				presenter.isUsernameValid( charSequence.toString() );
			}
		}

		@Override
		public void afterTextChanged( Editable editable )
		{

		}
	}

	// Lowercases input that contains uppercase characters; otherwise keeps it unchanged.
	private static class LowerCaseInputFilter implements InputFilter
	{
		@Override
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
		{

			// Returning null tells the framework to keep the inserted text as typed; otherwise the
			// returned string replaces the range start to end. Example: inserting "Ab" finds an
			// uppercase letter and returns "ab", while inserting "ab" returns null.
			Boolean upperNoted = false;

			// Stops at the first uppercase character; one is enough to rewrite the whole inserted
			// range.
			for ( int i = start ; i < end ; i++ )
			{
				if ( Character.isUpperCase( source.charAt( i ) ) )
				{
					upperNoted = true;
					break;
				}
			}

			if ( upperNoted )
			{
				// Copies only the inserted range, so the returned string is plain text without the
				// source's spans.
				char[] v = new char[ end - start ];
				TextUtils.getChars( source, start, end, v, 0 );
				return new String( v ).toLowerCase();

			}
			else
			{
				return null;
			}
		}
	}

	// Moves the cursor to the start of a field when it loses focus.
	private static class FocusSelectionResetListener implements View.OnFocusChangeListener
	{
		@Override public void onFocusChange( View view, boolean hasFocus )
		{
			// Resetting the selection to 0 scrolls long text back to its beginning; the cast holds
			// because this listener is attached only to the three EditText fields.
			if( ! hasFocus )
			{
				((EditText)view).setSelection(0);
			}
		}
	}
}
