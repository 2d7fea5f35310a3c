/*
 * Runs a vertically paged quick tour whose fragments come from QuickTourPagerAdapter, with a dot
 * indicator sized to the number of configured quick tours. Fragments report completion through
 * QuickTourListener, which either ends the tour or opens VipPayGateActivity. The
 * load_from_login_screen extra decides whether ending the tour first starts the home activity, and
 * it is passed on to the paygate. Each page selection broadcasts the page index and moves the
 * selected dot.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.adapters.QuickTourPagerAdapter;
import com.daltaro.fragments.QuickTourFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.thirdparty.verticalviewpager.VerticalViewPager;
import com.daltaro.transition.ParallaxPageTransformer;
import com.daltaro.utils.PagerDots;

import java.lang.ref.WeakReference;

public class QuickTourActivity extends BaseActivity
{
	/**
	 * Created with the activity instance, so the pager adapter can be given it in createPage.
	 */
	private QuickTourFragment.QuickTourActivityListener pageListener = new QuickTourListener( this );
	private PagerDots dotsIndicator;
	private boolean loadFromLoginScreen;

	@Override
	protected void createPage( Bundle savedInstanceState )
	{
		setContentView( R.layout.sub_flow_activity );

		VerticalViewPager pager = ( VerticalViewPager ) findViewById( R.id.sub_flow_pager );

		pager.setOverScrollMode( View.OVER_SCROLL_NEVER );
		// true draws pages in reverse order so the parallax transformer can overlap them.
		pager.setPageTransformer( true, new ParallaxPageTransformer( this ) );
		LinearLayout dotsContainer = ( LinearLayout ) findViewById( R.id.dots_container );
		QuickTourPagerAdapter adapter = new QuickTourPagerAdapter( this.getSupportFragmentManager(), pageListener );
		ViewPager.OnPageChangeListener listener = new PageChangeListener( this );

		pager.setAdapter( adapter );
		pager.addOnPageChangeListener( listener );

		// Dot size of 20 in dp converted to pixels through the screen's display metrics.
		int dotImgSizePixel = DisplayUtils.dpToPx( getResources().getDisplayMetrics(), 20 );
		dotsIndicator = new PagerDots( dotsContainer, ComponentFacade.getQuickTours().size(), dotImgSizePixel );

		// Defaults to false when the extra is absent.
		loadFromLoginScreen = getIntent().getBooleanExtra( "load_from_login_screen", false );
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Set on every resume, so returning to the tour restores this screen id.
		PayGateTracker.getInstance().setScreenId( "quick_tour" );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Pressing back should dismiss this Activity
		finishQuickTour();
	}

	private void finishQuickTour()
	{
		// Only a tour opened from the login screen goes on to the home activity; otherwise finish
		// returns to the previous screen.
		if ( loadFromLoginScreen )
		{
			AppUtils.startHomeActivity( this, getIntent() );
		}

		finish();
	}

	private void startPayGate()
	{
		Intent intent = getIntent();
		// Writes into this activity's own launch intent, so its existing extras are carried along
		// to the paygate.
		intent.putExtra( "load_from_login_screen", loadFromLoginScreen );
		intent.putExtra( "is_called_from_tutorial", true );
		AppUtils.startActivityWithFlags( this, VipPayGateActivity.class, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP );
	}

	private static class QuickTourListener implements QuickTourFragment.QuickTourActivityListener
	{
		private WeakReference< QuickTourActivity > activityRef;

		private QuickTourListener( QuickTourActivity activity )
		{
			activityRef = new WeakReference<>( activity );
		}

		@Override public void finishActivity()
		{
			QuickTourActivity activity = activityRef.get();

			// A collected activity makes the callback a no-op.
			if ( null != activity )
			{
				activity.finishQuickTour();
			}
		}

		@Override public void finishActivityAndStartPayGate()
		{
			QuickTourActivity activity = activityRef.get();

			if ( null != activity )
			{
				activity.startPayGate();
			}
		}
	}

	static class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		private final WeakReference< QuickTourActivity > activityRef;

		private PageChangeListener( QuickTourActivity activity )
		{
			activityRef = new WeakReference<>( activity );
		}

		@Override public void onPageScrollStateChanged ( int state )
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(final int position)
		{
			QuickTourActivity activity = activityRef.get();

			if ( null != activity )
			{
				// Sent with sendBroadcast, so any receiver registered for this action gets the
				// selected page's position.
				Intent i = new Intent( "sub flow action" );
				i.putExtra( "sub flow component id", position );
				activity.sendBroadcast( i );

				// Keeps the dots in step with the page the user is on.
				activity.dotsIndicator.setSelectedPage( position );
			}
		}
	}
}
