/*
 * A card holder that shows a content image. The constructor inflates the image layout into
 * mediaContainer, binds the views, styles the caption from the screen settings and starts with the
 * focus mask shown. renderImage picks the asset whose width is closest to the size from
 * CinemaPresenter.getImageWidth. It loads that asset's URL twice, animated into imageView and as a
 * still into the blurred mediaImage. onSizeChanged then fits the image inside a w by h box.
 */
package com.daltaro.cinema.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.cinema.CinemaRequestHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;

public class CinemaImageHolder extends CinemaViewHolder
{
    private SimpleDraweeView imageView;

    public CinemaImageHolder(View itemView, Screen.CinemaScreen screen, CinemaRequestHandler requestHandler)
    {
        super(itemView, screen, requestHandler);
        presenter = new CinemaPresenter(this);

        View container = LayoutInflater.from(itemView.getContext()).inflate(R.layout.include_cinema_image, mediaContainer, false);
        mediaContainer.addView(container);

        imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageview);
        mediaImage = (SimpleDraweeView) itemView.findViewById(R.id.blur_imageview);
        titleView = (TextView) itemView.findViewById(R.id.caption);
        captionView = itemView.findViewById(R.id.interceptor);
        UiHelper.applyFontAndColor(titleView, screen.getFontCaption(), screen.getColorCaptionText());

        // Each bringToFront moves a view above its siblings, so the order of these calls sets the
        // stacking, and the views called last end on top.
        imageView.bringToFront();
        mediaImage.bringToFront();
        titleView.bringToFront();
        captionView.bringToFront();
        focusMask.bringToFront();

        showFocusMask();
    }

    @Override
    public void renderImage(Content content)
    {
        int imageSize = CinemaPresenter.getImageWidth(content, dpToPx(85, itemView.getResources().getDisplayMetrics()), this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Asset imageAsset = (Asset) DisplayUtils.getClosestAssetByWidth(imageSize, FestivalComponentFacade.getAssets(content));

        String imageUrl = imageAsset.getImageUrl();
        // With an empty URL neither view is loaded, so any earlier image stays in place.
        if (!AppUtils.isEmpty(imageUrl))
        {
            loadAnimatedImage(imageUrl, imageView);
            loadImage(imageUrl, mediaImage);
        }
    }

    @Override
    protected boolean isVideoCard()
    {
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int image, int text)
    {
        // The media container becomes an image by image square; the new LayoutParams carry none of
        // the old rules.
        mediaContainer.setLayoutParams(new RelativeLayout.LayoutParams(image, image));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = h;
        params.width = w;
        imageView.setLayoutParams(params);
        // adjustViewBounds with FIT_CENTER keeps the picture's aspect ratio inside the w by h
        // bounds.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
