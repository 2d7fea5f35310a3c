/*
 * Binds each Sticker to a grid cell that loads its image through Fresco, shows a VIP badge when
 * the sticker needs the pay gate, and forwards taps to the selection listener. The list is kept by
 * reference and its size is the item count, so the adapter must be notified when the list changes.
 * All cells share one layout, and viewId is ignored.
 */
package com.daltaro.composer.sticker;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.daltaro.UiHelper;
import com.daltaro.model.festival.Sticker;
import com.daltaro.paygate.PayGateTracker;

import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter
{
    private StickerTrayFragment.StickerSelectListener clickListener;
    private List<Sticker> stickers;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindStickerViewHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewId)
    {
        return createStickerViewHolder(viewGroup, viewId);
    }

    public StickersAdapter(List<Sticker> stickers, StickerTrayFragment.StickerSelectListener stickerClickCallback)
    {
        this.clickListener = stickerClickCallback;
        this.stickers = stickers;
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup viewGroup, int viewId)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_sticker, viewGroup, false);

        return new StickerViewHolder(itemView);
    }

    public void bindStickerViewHolder(StickerViewHolder stickerViewHolder, int position)
    {
        Sticker sticker = stickers.get(position);

        // The image may be fetched from the network, since FULL_FETCH is the lowest level allowed,
        // and is decoded at UiHelper.dpSeventyFive in both dimensions.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(sticker.getUrl()))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setResizeOptions(new ResizeOptions(UiHelper.dpSeventyFive, UiHelper.dpSeventyFive))
                .build();

        // Passing the recycled holder's old controller lets Fresco reuse it; animated stickers
        // start playing once loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(stickerViewHolder.image.getController())
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .build();

        stickerViewHolder.image.setController(controller);

        // The badge is decided at bind time, so it changes only when the row is rebound, as
        // happens after onUserModelChanged.
        boolean isVip = StickerTrayPresenter.requiresPayGate(sticker);
        stickerViewHolder.vipBadge.setVisibility(isVip ? View.VISIBLE : View.GONE);
        // A new listener capturing this sticker replaces the one left from the holder's previous
        // position.
        stickerViewHolder.image.setOnClickListener(new StickerClickListener(sticker, clickListener));
    }

    @Override
    public int getItemCount()
    {
        return stickers.size();
    }

    private static class StickerClickListener implements View.OnClickListener
    {
        private Sticker sticker;
        private StickerTrayFragment.StickerSelectListener clickListener;

        private StickerClickListener(Sticker sticker, StickerTrayFragment.StickerSelectListener clickListener)
        {
            this.sticker = sticker;
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v)
        {
            // The trigger is set on every tap, free or VIP, before the presenter decides whether
            // to open the pay gate.
            PayGateTracker.getInstance().setTrigger("sticker");
            // clickListener is not checked, so the adapter must be built with a non-null listener.
            clickListener.onStickerChosen(sticker);
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView image;
        private ImageView vipBadge;

        private StickerViewHolder(View v)
        {
            super(v);
            image = (SimpleDraweeView) v.findViewById(R.id.sticker_view);
            vipBadge = (ImageView) v.findViewById(R.id.vip_badge);
        }
    }
}
