/*
 * Shows push notification settings as either an embedded PushNotificationFragment or an error
 * blurb with a button to the system app-details screen. The view offers setup callbacks that build
 * each state and callbacks that switch which of the two containers is visible. onResume reads
 * NotificationManagerCompat.areNotificationsEnabled each time and reports it to the presenter, so
 * coming back from system settings after toggling notifications re-evaluates the screen.
 * settingsClick forwards taps to the presenter, and navigateAppSettings opens the app's details
 * page.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.fragments.PushNotificationFragment;
import com.daltaro.model.Background;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.PushNotificationError;
import com.daltaro.mvp.view.PushNotificationView;
import com.daltaro.presenters.PushNotificationPresenter;

public class PushNotificationActivity extends BaseActivity implements PushNotificationView
{
	/**
	 * URI scheme for the app-details settings screen, giving a URI of the form package:<package
	 * name>.
	 */
	private static final String PACKAGE = "package";
	private NotificationManagerCompat manager;
	private PushNotificationPresenter presenter;
	private View rootView;
	private Toolbar toolbar;

	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.activity_push_notification );
		rootView = findViewById( R.id.push_notification_settings );
		toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		// Obtained before the presenter starts so onResume can query it.
		manager = NotificationManagerCompat.from( this );
		presenter = new PushNotificationPresenter( this );
		presenter.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// presenter stays null until createPage has run.
		if ( presenter != null )
		{
			presenter.onEnabledChanged( manager.areNotificationsEnabled() );
		}
	}

	@Override
	public void setupToolbar( int background )
	{
		toolbar.setNavigationIcon( R.drawable.top_bar_back_arrow );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onBackPressed();
			}
		} );
		toolbar.setBackgroundColor( background );
	}

	@Override
	public void setupToolbarTitle( String text, int foreground )
	{
		toolbar.setTitle( text );
		toolbar.setTitleTextColor( foreground );
	}

	@Override
	public void setupEnabledView( Screen.PushNotificationScreen screen )
	{
		PushNotificationFragment notificationFragment = (PushNotificationFragment) PushNotificationFragment.getFragment( screen );
		// Uses the platform fragment manager; commit schedules the transaction rather than running
		// it immediately.
		getFragmentManager().beginTransaction().add( R.id.push_notification_enabled, notificationFragment ).commit();
	}

	@Override
	public void setupDisabledView( PushNotificationError stylePushNotificationError )
	{
		ButtonColor pushNotificationBarButton = stylePushNotificationError.getButton();
		// The blurb and button are searched inside the disabled container, so both must live under
		// it.
		LinearLayout buttonContainer = ( LinearLayout ) rootView.findViewById( R.id.notification_disabled_view );
		TextView blurb = ( TextView ) buttonContainer.findViewById( R.id.notification_disabled_text );
		blurb.setText( stylePushNotificationError.getMessage() );
		// The text color is unwrapped with getColor before being applied, while the button's
		// colors are used as given.
		UiHelper.applyFontAndColor( blurb, stylePushNotificationError.getTextFont(), stylePushNotificationError.getTextColor().getColor() );
		Button button = ( Button ) buttonContainer.findViewById( R.id.notification_disabled_btn );
		button.setText( pushNotificationBarButton.getText() );
		button.setBackgroundColor( pushNotificationBarButton.getBackgroundColor() );
		UiHelper.applyFontAndColor( button, pushNotificationBarButton.getTextFont(), pushNotificationBarButton.getForegroundColor() );
	}

	@Override
	public void setEnabledView()
	{
		// The enabled and disabled containers are shown one at a time; each of these two methods
		// hides one and shows the other.
		LinearLayout mlayout = ( LinearLayout ) rootView.findViewById( R.id.notification_disabled_view );
		mlayout.setVisibility( View.GONE );

		FrameLayout frameLayout = ( FrameLayout ) rootView.findViewById( R.id.push_notification_enabled );
		frameLayout.setVisibility( View.VISIBLE );
	}

	@Override
	public void setDisabledView()
	{
		FrameLayout flayout = ( FrameLayout ) rootView.findViewById( R.id.push_notification_enabled );
		flayout.setVisibility( View.GONE );

		LinearLayout linearLayout = ( LinearLayout ) rootView.findViewById( R.id.notification_disabled_view );
		linearLayout.setVisibility( View.VISIBLE );
	}

	@Override
	public void setBackground( Background background )
	{
		background.stylizeViewBackground( rootView );
	}

	@Override
	public void setToolbarIconColor( int color )
	{
		UiHelper.tintToolbar( toolbar, color );
	}

	@Override
	public void navigateAppSettings()
	{
		Intent intent = new Intent();
		intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		// Example: for package com.example.app this builds package:com.example.app, which opens
		// that app's details page.
		Uri uri = Uri.fromParts( PACKAGE, getApplicationContext().getPackageName(), null );
		intent.setData( uri );

		// On return from settings, onResume checks the notification state again.
		startActivity( intent );
	}

	public void settingsClick( View view )
	{
		presenter.onSettingsClicked();
	}
}
