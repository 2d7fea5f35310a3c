/*
 * Shows an image or sticker post in a chat row, with its frame sized to the aspect ratio of the
 * content's first asset. bindContent records the bound content, sizes the frame and sets the click
 * listener right away, then schedules the picture load on a Handler. The load takes the asset
 * closest to half the screen width. URLs ending in gif or webp go through a Fresco controller that
 * plays animations, and other URLs go through Universal Image Loader.
 */
package com.daltaro.chat.feed;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;
import com.daltaro.vip.VipManager;

import java.util.List;

public class ImageViewHolder extends ChatItemViewHolder {
    private SimpleDraweeView imageContainer;
    private AspectRatioFrameLayout aspectContainer;
    /**
     * Written on every bind and read by the delayed Runnable, both on the thread that bound the
     * row.
     */
    private ViewedContent boundContent;

    public ImageViewHolder(View itemView, boolean hasAuthor, ChatItemPresenter presenter) {
        super(itemView);
        aspectContainer = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_container);
        imageContainer = (SimpleDraweeView) itemView.findViewById(R.id.image_container);
        imageContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.presenter = presenter;

        // Only rows for posts with an author header get a ChatHeaderHelper; otherwise helper stays
        // null, and bindContent checks for that.
        if (hasAuthor) {
            helper = new ChatHeaderHelper(itemView);
        }
    }

    @Override
    public void bindChatText(ForumChat chat) {
        // An image row never shows chat text; calling this always throws.
        throw new UnsupportedOperationException("ForumChat images are unsupported.");
    }

    @Override
    public void bindContent(final ViewedContent content) {
        super.bindContent(content);
        boundContent = content;
        contentView = imageContainer;
        if (helper != null) {
            helper.bindContent(content, presenter);
        }

        List<Asset> assets = FestivalComponentFacade.getAssets(content);
        // With no assets, the placeholder is shown and the method returns before the aspect ratio,
        // click listener and delayed load are set up.
        if (AppUtils.isEmpty(assets)) {
            imageContainer.setImageResource(R.drawable.image_unavailable);
            return;
        }

        Asset asset = assets.get(0);
        // The asset's width/height ratio goes through DisplayUtils.getAspectRatioDimensions, and
        // the ratio applied is rebuilt from the two values it returns.
        int[] dimens = DisplayUtils.getAspectRatioDimensions((float) asset.getWidth() / asset.getHeight());
        float aspectRatio = (float) dimens[0] / dimens[1];

        // A layout pass and redraws of the frame and its first child are requested, so a recycled
        // row is measured and drawn again with the new ratio.
        aspectContainer.setAspectRatio(aspectRatio);
        aspectContainer.requestLayout();
        aspectContainer.invalidate();
        aspectContainer.getChildAt(0).invalidate();

        // Sticker rows get no click listener here; a listener left from an earlier bind of a
        // recycled row is cleared.
        if (!"sticker".equalsIgnoreCase(content.getContent().getType())) {
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onContentClick(content);
                }
            });
        } else {
            imageContainer.setOnClickListener(null);
        }

        // Loading is delayed 50 ms. If the holder has been rebound by then, the older content
        // is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (boundContent != content) {
                    return;
                }
                // The target width is half the screen, and getClosestAssetByWidth chooses among
                // all assets, not only the first one used for the ratio.
                int width = DisplayUtils.getPercentOfScreenWidth(0.5);
                imageContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                List<Asset> assets = FestivalComponentFacade.getAssets(content);
                Asset asset = (Asset) DisplayUtils.getClosestAssetByWidth(width, assets);
                if (asset == null) {
                    imageContainer.setImageResource(R.drawable.image_unavailable);
                } else {
                    // The VIP label and gradient appear only for VIP content when VipManager says
                    // a paygate is needed. Otherwise the label is hidden, which also clears it on
                    // reused rows.
                    if (content.isVip() && VipManager.needsPaygate()) {
                        vipLabelContainer.setVisibility(View.VISIBLE);
                        GradientDrawable d = DisplayUtils.createGradientDrawable(itemView.getContext(), R.color.vip_gradient_start, R.color.vip_gradient_end);
                        gradient.setBackground(d);
                    } else {
                        vipLabelContainer.setVisibility(View.GONE);
                    }
                    vipLabelContainer.invalidate();

                    String url = asset.getImageUrl();
                    // Only the URL's ending is checked, so "a.gif" and "b.webp" go to Fresco with
                    // autoplay, while "a.gif?x=1" goes to ImageLoader.
                    if (!AppUtils.isEmpty(url) && (url.endsWith("gif") || url.endsWith("webp"))) {
                        Uri uri = Uri.parse(url);
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();
                        imageContainer.setController(controller);
                    } else {
                        ImageLoader.getInstance().displayImage(url, imageContainer);
                    }
                }
            }
        }, 50);
    }
}
