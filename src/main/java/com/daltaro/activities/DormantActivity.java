/*
 * Plain Activity that shows a stored dormant image and reports the view. onCreate inflates the
 * layout, loads the image chosen from the stored image set, and sends the view tracking URLs as a
 * ping when dormant tracking is configured.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.UserPreferences;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.DormantStatementImageList;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;

public class DormantActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.dormant_activity );

		loadDormantImage();
		trackDormantView();

	}

	private void loadDormantImage()
	{
		DormantStatementImageList dormantAssetList = UserPreferences.getInstance().getDormantAssetList();

		if ( dormantAssetList != null )
		{
			// Picks the narrowest image whose width is at least 640, or the widest one below 640
			// when none is that wide.
			Asset asset = DisplayUtils.getAssetForWidth640( dormantAssetList.getImageSet() );

			ImageView imageView = (ImageView)findViewById( R.id.dormant_image );
			// asset is null when the image set is empty, so nothing is displayed then.
			if ( asset != null )
			{
				ImageLoader.getInstance().displayImage( asset.getImageUrl(), imageView );
			}
		}
	}

	private void trackDormantView()
	{
		Tracking dormantTracking = ComponentFacade.getDormantTracking();

		if ( dormantTracking != null )
		{
			Requests.sendTrackingPing( new TrackingBuilder().prepareTrackingUrls( dormantTracking.getComponentViewTrackingUrls() ) );
		}
	}
}
