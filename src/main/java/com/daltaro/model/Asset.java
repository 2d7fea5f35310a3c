/*
 * Deprecated media asset model read from JSON with snake_case keys. It carries playback flags,
 * type, speed, bitrate, remote-playback details and a background color held as a hex string. The
 * color is parsed only when getBackgroundColor is called, through convertColorString, which raises
 * the checked InvalidColorException on null or unparseable input.
 */
package com.daltaro.model;

import android.support.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

@Deprecated
public class Asset extends Entity
{

	/**
	 * Source-only lint constraint; youtube is the single listed remote source value.
	 */
	@Retention( RetentionPolicy.SOURCE )
	@StringDef( value = { REMOTE_SOURCE_YOUTUBE } )
	public @interface RemoteSource
	{

	}

	public static final String REMOTE_SOURCE_YOUTUBE = "youtube";

	private static final long serialVersionUID = 1704427871497689204L;

	@JsonProperty( "asset_id" )
	private String id;

	@JsonProperty( "node_id" )
	private String nodeId;

	@JsonProperty( "audio_muted" )
	private boolean audioMuted;

	@JsonProperty( "display_order" )
	private int displayOrder;

	private Type type;

	private String data;

	private boolean loop;

	@JsonProperty( "mime_type" )
	private String mimeType;

	@JsonProperty( "player_controls_disabled" )
	private boolean playerControlsDisabled;

	@JsonProperty( "stream_autoplay" )
	private boolean streamAutoplay;

	private Speed speed;

	private int bitrate;

	@JsonProperty( "background_color" )
	private String backgroundColor;

	@JsonProperty( "remote_playback" )
	private boolean remotePlayback;

	@JsonProperty( "remote_source" )
	private String remoteSource;

	@JsonProperty( "remote_content_id" )
	private String remoteContentId;

	/**
	 * Thrown when a color string cannot be parsed.
	 */
	public static class InvalidColorException extends Exception
	{
		/**
		 * Package-private, so only this package can create the exception; a null argument gives a
		 * message ending in "null".
		 */
		InvalidColorException( final String aColorString )
		{
			super( "Inavlid color string: " + aColorString );
		}
	}

	public String getId()
	{
		return id;
	}

	public void setId( final String aId )
	{
		id = aId;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public void setNodeId( final String aNodeId )
	{
		nodeId = aNodeId;
	}

	public boolean getAudioMuted()
	{
		return audioMuted;
	}

	public void setAudioMuted( final boolean aAudioMuted )
	{
		audioMuted = aAudioMuted;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder( final int aDisplayOrder )
	{
		displayOrder = aDisplayOrder;
	}

	public Type getType()
	{
		return type;
	}

	public void setType( final Type aType )
	{
		type = aType;
	}

	public String getData()
	{
		return data;
	}

	public void setData( final String aData )
	{
		data = aData;
	}

	public boolean getLoop()
	{
		return loop;
	}

	public void setLoop( final boolean aLoop )
	{
		loop = aLoop;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType( final String aMimeType )
	{
		mimeType = aMimeType;
	}

	public boolean getPlayerControlsDisabled()
	{
		return playerControlsDisabled;
	}

	public void setPlayerControlsDisabled( final boolean aPlayerControlsDisabled )
	{
		playerControlsDisabled = aPlayerControlsDisabled;
	}

	public boolean getStreamAutoplay()
	{
		return streamAutoplay;
	}

	public void setStreamAutoplay( final boolean aStreamAutoplay )
	{
		streamAutoplay = aStreamAutoplay;
	}

	public Speed getSpeed()
	{
		return speed;
	}

	public void setSpeed( final Speed aSpeed )
	{
		speed = aSpeed;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public void setBitrate( final int aBitrate )
	{
		bitrate = aBitrate;
	}

	/**
	 * Parses again on every call, and throws InvalidColorException when background_color was
	 * missing or malformed.
	 */
	public int getBackgroundColor() throws InvalidColorException
	{
		return convertColorString( backgroundColor );
	}

	void setBackgroundColor( final String aBackgroundColor )
	{
		backgroundColor = aBackgroundColor;
	}

	public String getRemoteContentId()
	{
		return remoteContentId;
	}

	public String getRemoteSource()
	{
		return remoteSource;
	}

	public boolean isRemotePlayback()
	{
		return remotePlayback;
	}

	@Override
	public String toString() {
		return "Asset{" +
				"id='" + id + '\'' +
				", nodeId='" + nodeId + '\'' +
				", audioMuted=" + audioMuted +
				", displayOrder=" + displayOrder +
				", type=" + type +
				", data='" + data + '\'' +
				", loop='" + loop + '\'' +
				", mimeType='" + mimeType + '\'' +
				", playerControlsDisabled=" + playerControlsDisabled +
				", streamAutoplay=" + streamAutoplay +
				", speed='" + speed + '\'' +
				", bitrate=" + bitrate + '\'' +
				", backgroundColor=" + backgroundColor + '\'' +
				", remotePlayback=" + remotePlayback + '\'' +
				", remoteSource=" + remoteSource + '\'' +
				", remoteContentId=" + remoteContentId +
				'}';
	}

	/**
	 * Reads the string as a base-16 long, then writes it back as '#' plus at least six lowercase
	 * hex digits so that Color.parseColor accepts it. For example "ff0000" becomes 0xff0000, then
	 * "#ff0000", which is opaque red. Eight digits such as "80ff0000" become "#80ff0000", read as
	 * alpha first. Short input is zero-padded: "ff" becomes "#0000ff", which is blue.
	 */
	static int convertColorString( final String aColorString ) throws InvalidColorException
	{
		if ( null == aColorString )
		{
			// Null is rejected here, before parseLong, so every failure reaches the caller as the
			// same checked exception.
			throw new InvalidColorException( null );
		}

		final long colorLong;
		try
		{
			// A leading '#' or a non-hex character makes parseLong throw NumberFormatException, a
			// subclass of IllegalArgumentException. Color.parseColor throws
			// IllegalArgumentException for lengths it rejects, such as seven digits. The single
			// catch below covers both cases.
			colorLong = Long.parseLong( aColorString , 16 );
			return android.graphics.Color.parseColor( String.format( Locale.US, "#%06x", colorLong ) );
		}
		catch ( IllegalArgumentException aE )
		{
			throw new InvalidColorException( aColorString );
		}
	}
}
