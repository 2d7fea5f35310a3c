/*
 * Callbacks that a ContentPresenter drives, plus the two bind entry points that a list item calls;
 * the paired show and hide methods let every part be reset on each bind.
 */
package com.daltaro.room.content.a;

import com.daltaro.model.festival.ViewedContent;

public interface ContentView
{
    public void bindContentWithDescription( ViewedContent viewedContent, final boolean shouldShowDescription );

    public void bindContent( ViewedContent viewedContent );

    public void showVideo( final ViewedContent viewedContent, final ContentPresenter contentPresenter );

    public void showTitle( final CharSequence title );

    public void hideTitle();

    public void showDescription( final CharSequence description );

    public void hideDescription();

    public void showImage( String imageUrl );
}
