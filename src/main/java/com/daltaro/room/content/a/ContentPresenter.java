/*
 * Turns a ViewedContent into calls on a ContentView. It first stores the content, the best-fitting
 * image asset, and the title and description in fields, then each update step reads those fields
 * to show or hide one part of the view. Metadata, when present, replaces the content's own title
 * and description. A missing image asset is sent to error tracking instead of being shown.
 */
package com.daltaro.room.content.a;

import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Metadata;
import com.daltaro.model.festival.ViewedContent;

public class ContentPresenter
{
    private Content content;
    private Asset asset;
    private String title;
    private String description;
    private ContentView view;

    public ContentPresenter( final ContentView view )
    {
        this.view = view;
    }

    public void bind( final ViewedContent viewedContent )
    {
        // loadContent has to run first because showVideo and every update step read the fields it
        // fills. Each bind overwrites all of them, so one presenter can serve item after item.
        loadContent( viewedContent );
        showVideo( viewedContent );
        updateTitle();
        updateImage();
    }

    public void bindWithDescription( final ViewedContent viewedContent, final boolean shouldShowDescription )
    {
        loadContent( viewedContent );
        showVideo( viewedContent );
        updateTitle();
        updateDescription( shouldShowDescription );
        updateImage();
    }

    private void showVideo( final ViewedContent viewedContent )
    {
        if ( content.getVideo() != null )
        {
            view.showVideo( viewedContent, this );
        }
    }

    private void loadContent( final ViewedContent viewedContent )
    {
        final Metadata meta = viewedContent.getMetadata();
        content = viewedContent.getContent();
        // Picks the content asset whose width is closest to the screen width. The result may be
        // null, and updateImage turns that into an error report.
        asset = ( Asset ) DisplayUtils.getClosestAssetByWidth( DisplayUtils.getScreenWidth(), FestivalComponentFacade.getAssets( content ) );
        // Metadata wins as a whole: when it exists, its title is used even if it is empty, which
        // hides the title instead of falling back to the content's own title.
        title = meta == null ? content.getTitle() : meta.getTitle();
        description = meta == null ? content.getDescription() : meta.getDescription();
    }

    private void updateTitle()
    {
        if ( !AppUtils.isEmpty( title ) )
        {
            view.showTitle( title );
        }
        else
        {
            view.hideTitle();
        }
    }

    private void updateDescription( final boolean shouldShowDescription )
    {
        // Both conditions are needed to show the description. If either fails, the description is
        // hidden, so a reused view never keeps an earlier item's text.
        if ( !AppUtils.isEmpty( description ) && shouldShowDescription )
        {
            view.showDescription( description );
        }
        else
        {
            view.hideDescription();
        }
    }

    private void updateImage()
    {
        if ( asset != null )
        {
            view.showImage( asset.getImageUrl() );
        }
        else
        {
            reportMissingAssets( content.getId() );
        }
    }

    void reportMissingAssets( final String contentId )
    {
        AppUtils.sendErrorTrackingPing( 260, "Content room assets missing: " + contentId );
    }
}
