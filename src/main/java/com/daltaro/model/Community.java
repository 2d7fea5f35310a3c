/*
 * Models a titled community list read from JSON, with an ordered list of CommunityItem entries.
 * Each entry has a title, a stream URL, tracking data and a branding-icon flag. The setters are
 * package-private, so only code in this package can change a Community after it is built, while
 * outside callers get the getters and toString.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Community extends Entity
{
    private static final long serialVersionUID = -4772885555322644965L;

    private String title;
    /**
     * Starts as an empty list, so getItems returns an empty list rather than null when the JSON
     * has no items key; setItems can still replace it with null.
     */
    private List<CommunityItem> items = new ArrayList<>();
    
	public Community()
	{
	}
	
	//-- Title -------------------------------------------------------------
	
    public String getTitle()
	{
		return title;
	}

	void setTitle( String title )
	{
		this.title = title;
	}
	
	//-- Items -------------------------------------------------------------
	
	public List<CommunityItem> getItems()
	{
		return items;
	}

	void setItems( List<CommunityItem> items )
	{
		this.items = items;
	}
	
    @Override
    public String toString()
    {
        return "Community{" +
                "title=" + title +
                "items=" + items +
                '}';
    }
	
	//=========================================================================
	
	public static class CommunityItem extends Entity
	{
        private static final long serialVersionUID = -130361868025899825L;

        private String title;
		
	    /**
	     * Bound to a dotted JSON key. It has no setter, so the annotated field receives the value
	     * directly, and it stays false when the key is absent.
	     */
	    @JsonProperty( "show.branding.icon" )
		private boolean showBrandingIcon;

	    /**
	     * The JSON key spells URL in capitals while the field name does not, so the annotation is
	     * needed for the two to match.
	     */
	    @JsonProperty( "streamURL" )
		private String streamUrl;
		
		private Tracking tracking;
		
    	public CommunityItem()
    	{
    	}

    	//-- Title ---------------------------------------------------------------
		
	    public String getTitle()
		{
			return title;
		}

		void setTitle( String title )
		{
			this.title = title;
		}
		
		//-- Show Branding Icon --------------------------------------------------
		
		public boolean getShowBrandingIcon()
		{
			return showBrandingIcon;
		}
		
		//-- Stream Url ----------------------------------------------------------
		
		public String getStreamUrl()
		{
			return streamUrl;
		}
		
		void setStreamUrl( String streamUrl )
		{
			this.streamUrl = streamUrl;
		}
		
		//-- Tracking ------------------------------------------------------------
		
		public Tracking getTracking()
		{
			return tracking;
		}
		
		void setTracking( Tracking tracking )
		{
			this.tracking = tracking;
		}
		
	    @Override
	    public String toString()
	    {
	        return "CommunityItem{" +
	                "title='" + title + '\'' +
	                ", showBrandingIcon=" + showBrandingIcon +
	                ", streamUrl='" + streamUrl + '\'' +
	                ", tracking=" + tracking +
	                '}';
	    }
		
	}

}
