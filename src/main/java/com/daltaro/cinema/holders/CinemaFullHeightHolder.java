/*
 * Sizes its item view to full width and to half of the screen height left after the status bar,
 * the height h it is given and a 35dp margin. Focus and mask callbacks do nothing, and the card
 * never counts as a video card.
 */
package com.daltaro.cinema.holders;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Content;

public class CinemaFullHeightHolder extends CinemaViewHolder
{
    private View container;

    public CinemaFullHeightHolder(View itemView)
    {
        super(itemView);
        this.container = itemView;
    }

    public void measureContent(Content content)
    {
        CinemaPresenter.getImageWidth(content, dpToPx(85, itemView.getResources().getDisplayMetrics()), this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean isVideoCard()
    {
        return false;
    }

    @Override
    public void onContentFocused(Content content)
    {
        // should do nothing
    }

    @Override
    public void showFocusMask()
    {
        // should do nothing
    }

    @Override
    public void onSizeChanged(int w, int h, int image, int text)
    {
        // Example: a 1920px screen, a 72px status bar, an h of 600 and 35dp at density 3 (105px)
        // leave 1143px, and the integer halving below gives 571.
        int availableHeight = DisplayUtils.getScreenHeight() - getStatusBarHeight() - h - dpToPx(35, itemView.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = availableHeight / 2;

        container.setLayoutParams(params);
    }

    int getStatusBarHeight()
    {
        int result = 0;
        Resources resources = itemView.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, so the status bar height
        // then stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
