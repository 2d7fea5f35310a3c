/*
 * Lists notifications in a vertical RecyclerView with pull-to-refresh, filled by
 * NotificationsPresenter through the NotificationsView callbacks. createPage builds the views, the
 * adapter and the deep-link handler before creating the presenter and calling onStart. A pull
 * gesture asks the presenter to load again, and showNotification stops the refresh indicator,
 * hands the list to the adapter and marks everything read. Tapping an item records "notification"
 * as the paygate trigger and passes the item's link to DeepLinkHandler. The refresh and click
 * handlers hold the activity through weak references.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.adapters.NotificationListAdapter;
import com.daltaro.adapters.viewholders.NotificationViewHolder;
import com.daltaro.mvp.view.NotificationsView;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.presenters.NotificationsPresenter;
import com.daltaro.utils.DeepLinkHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationListActivity extends BaseActivity implements NotificationsView
{
	private Toolbar toolbar;
	private RelativeLayout rootView;
	private ProgressBar progressBar;
	private NotificationsPresenter notificationListPresenter;
	private NotificationListAdapter notificationListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DeepLinkHandler deepLinkManager;

	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.activity_notitifcation_list );

		rootView = ( RelativeLayout ) findViewById( R.id.notification_list );
		toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		// The progress bar is searched inside rootView, so it must sit under the notification_list
		// layout.
		progressBar = ( ProgressBar ) rootView.findViewById( R.id.progress_bar );
		swipeRefreshLayout = ( SwipeRefreshLayout ) findViewById( R.id.notification_list_swipe_refresh );
		UiHelper.applySwipeColors( swipeRefreshLayout );
		swipeRefreshLayout.setOnRefreshListener( new RefreshHandler( this ) );

		NotificationClickHandler notificationClickHandler = new NotificationClickHandler( this );
		notificationListAdapter = new NotificationListAdapter();
		notificationListAdapter.setNotificationClickListener( notificationClickHandler );
		LinearLayoutManager layoutManager = new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false );

		RecyclerView recyclerView = ( RecyclerView ) findViewById( R.id.notification_list_rv );
		// If the list view is absent, the adapter still receives data and showNotification works,
		// but nothing is shown.
		if ( null != recyclerView )
		{
			recyclerView.setLayoutManager( layoutManager );
			recyclerView.setAdapter( notificationListAdapter );
		}

		// Read by NotificationClickHandler at tap time, so it must exist before any item can be
		// clicked.
		deepLinkManager = new DeepLinkHandler( this );

		notificationListPresenter = new NotificationsPresenter( this );
		notificationListPresenter.onStart();
	}
	@Override
	public void onPause()
	{
		super.onPause();

		// Stops only the indicator; a load already requested from the presenter is not cancelled
		// here.
		if ( swipeRefreshLayout.isRefreshing() )
		{
			swipeRefreshLayout.setRefreshing( false );
			swipeRefreshLayout.destroyDrawingCache();
			swipeRefreshLayout.clearAnimation();
		}
	}


	@Override protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including the first one right after createPage.
		notificationListPresenter.trackInAppNotificationView();
	}

	@Override
	public void setupToolbar( String text, int background )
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

		toolbar.setTitle( text );
		toolbar.setTitleTextColor( ComponentFacade.getNavBarTextColor() );
	}

	@Override
	public void setBackground( Background background )
	{
		background.stylizeViewBackground( rootView );
	}

	@Override
	public void setScreen( Screen.NotificationsScreen screen )
	{
		notificationListAdapter.setNotificationsScreen( screen );
	}

	@Override
	public void showNotification( List< Notification > notifications )
	{
		// Ends the indicator for both the first load and pull-to-refresh loads.
		swipeRefreshLayout.setRefreshing( false );
		notificationListAdapter.setData( notifications );
		// Each delivered list marks every notification read, so each reload repeats the call.
		notificationListPresenter.markAllRead();
	}

	@Override
	public void showSpinner()
	{
		progressBar.setVisibility( View.VISIBLE );
	}

	@Override
	public void disableSpinner()
	{
		progressBar.setVisibility( View.GONE );
	}

	private static class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener
	{
		private WeakReference< NotificationListActivity > activityRef;

		private RefreshHandler( NotificationListActivity activity )
		{
			activityRef = new WeakReference<>( activity );
		}

		@Override
		public void onRefresh()
		{
			// Pull to refresh behavior
			NotificationListActivity activity = activityRef.get();

			// If the activity has been collected, the pull does nothing.
			if ( null != activity )
			{
				activity.notificationListPresenter.loadNotifications();
			}
		}
	}

	private static class NotificationClickHandler implements NotificationViewHolder.NotificationListClickListener
	{
		private WeakReference< NotificationListActivity > activityRef;

		private NotificationClickHandler( NotificationListActivity activity )
		{
			activityRef = new WeakReference<>( activity );
		}

		@Override
		public void onNotificationClicked( String link )
		{
			NotificationListActivity activity = activityRef.get();

			if ( null != activity )
			{
				// Set before the link is handled so the paygate tracker sees the trigger when the
				// link opens a screen.
				PayGateTracker.getInstance().setTrigger( "notification" );
				activity.deepLinkManager.handleLinkString( link );
			}
		}
	}
}
