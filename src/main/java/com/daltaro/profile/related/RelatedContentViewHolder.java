/*
 * Binds one ContentReference into a recycler row. It picks the asset whose width is closest to the
 * row's current width and loads its image URL into the thumbnail through the shared ImageLoader;
 * with no assets it shows a placeholder and logs a warning. It shows the VIP badge only for VIP
 * content when the paygate applies, and the play icon only for "video" content. Row clicks pass
 * the bound content to the listener. bind must run before getTracking or a click, since both read
 * the content field that bind sets.
 */
package com.daltaro.profile.related;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.profile.ProfilePresenter;
import com.daltaro.vip.VipManager;

import java.util.List;

public class RelatedContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so the first holder constructed builds the drawable once and every later holder
     * reuses it.
     */
    private static GradientDrawable vipGradient;

    private ImageView thumbnailImage;
    private ImageView playImageView;
    private ImageView gradientView;
    private View vipLabelContainer;
    private OnContentSelectedListener listener;
    /**
     * Null until bind runs, so getTracking throws if called before the first bind.
     */
    private ContentReference content;

    public interface OnContentSelectedListener {
        void onContentSelected(final ContentReference content);
    }

    public Tracking getTracking() {
        return content.getTracking();
    }

    public RelatedContentViewHolder(final View itemView, final OnContentSelectedListener listener) {
        super(itemView);
        this.thumbnailImage = (ImageView) itemView.findViewById(R.id.related_content_thumbnail_image);
        this.playImageView = (ImageView) itemView.findViewById(R.id.play_image_view_holder);
        this.listener = listener;
        this.gradientView = (ImageView) itemView.findViewById(R.id.gradient);
        this.vipLabelContainer = itemView.findViewById(R.id.vip_label_container);

        // Built lazily from the first holder's context, then kept for all rows.
        if (null == vipGradient) {
            vipGradient = DisplayUtils.createGradientDrawable(itemView.getContext(), R.color.vip_gradient_start, R.color.vip_gradient_end);
        }
    }

    public void bind(final ContentReference content) {
        this.content = content;
        final List<Asset> assets = FestivalComponentFacade.getAssets(content);
        if (AppUtils.isEmpty(assets)) {
            ProfilePresenter.logWarning("Missing assets for itemId:" + content.getId());
            this.thumbnailImage.setImageResource(R.drawable.image_unavailable);
        } else {
            // Uses the row's current width, which is 0 before the row has been laid out.
            loadImage((Asset) DisplayUtils.getClosestAssetByWidth(itemView.getWidth(), assets));
        }
        updateVipBadge();
        updatePlayVisibility();
        this.itemView.setOnClickListener(new ItemClickListener());
    }

    private void loadImage(final Asset asset) {
        if (asset != null) {
            final String imageUrl = asset.getImageUrl();
            // If the asset or its URL is missing, the thumbnail keeps whatever image it last
            // showed.
            if (!AppUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, this.thumbnailImage);
            }
        }
    }

    private void updateVipBadge() {
        // Both branches set visibility because a recycled holder keeps the state of the row it
        // last showed.
        if (content.isVip() && VipManager.needsPaygate()) {
            this.vipLabelContainer.setVisibility(View.VISIBLE);
            gradientView.setImageDrawable(vipGradient);
        } else {
            this.vipLabelContainer.setVisibility(View.GONE);
        }
        this.vipLabelContainer.invalidate();
    }

    private void updatePlayVisibility() {
        final int visible;
        // The literal comes first so a null type gives GONE instead of throwing.
        if ("video".equals(this.content.getType())) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        this.playImageView.setVisibility(visible);
    }

    /**
     * Reads the holder's content field when clicked, so it reports the most recently bound item.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            listener.onContentSelected(content);
        }
    }
}
