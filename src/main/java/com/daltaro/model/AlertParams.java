/*
 * Holds the parameters of an alert: a background video url, text, the user involved and a list of
 * icon names. A static helper turns a video url into a bare file name.
 */
package com.daltaro.model;

import com.daltaro.AppUtils;
import com.daltaro.model.festival.User;

import java.util.List;

public class AlertParams extends Entity
{
	private static final long serialVersionUID = 4172623818448216523L;

	private String backgroundVideo;

	private String description;

	private String title;

	private User user;

	private List<String> icons;

	public AlertParams()
	{
	}

	public String getBackgroundVideo()
	{
		return backgroundVideo;
	}

	public String getDescription()
	{
		return description;
	}

	public String getTitle()
	{
		return title;
	}

	public User getUser()
	{
		return user;
	}

	public List< String > getIcons()
	{
		return icons;
	}

	public static String getAlertBgFileName( final String aBgVideoUrl )
	{
		String[] urlTokens = aBgVideoUrl.split( "/" );
		final String videoFileNameWithType = urlTokens[urlTokens.length - 1];
		String[] fileNameWithType = videoFileNameWithType.split( "\\." );
		return fileNameWithType[ 0 ];
	}

	/**
	 * Builds "Icons:[a;b;]", with ';' after every icon, or "Icons:[]" when AppUtils.isEmpty
	 * reports the list empty.
	 */
	private String iconsToString()
	{
		StringBuilder iconString = new StringBuilder( "Icons:[" );
		if ( !AppUtils.isEmpty( icons ) )
		{
			for ( String icon : icons )
			{
				iconString.append( icon );
				iconString.append( ';' );
			}
		}
		iconString.append( "]" );
		return iconString.toString();
	}

	@Override
	public String toString()
	{
		return "AlertParams{" +
				"backgroundVideo='" + backgroundVideo + '\'' +
				", description=" + description +
				", title='" + title +
				", user='" + user +
				", icons='" + icons + '}';
	}
}
