/*
 * Binds one list item by handing it to its own ContentPresenter, which calls back into this
 * holder's ContentView methods to fill the thumbnail, title and description. bindViews must run
 * once before any bind, because every view field is null until then. For video content, the
 * thumbnail gets a click listener that opens the item full screen.
 */
package com.daltaro.room.content.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.UiHelper;
import com.daltaro.fullscreen.FullScreenLauncher;
import com.daltaro.model.Font;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class ContentViewHolder extends RecyclerView.ViewHolder implements ContentView {
    private static final Font titleFont = UiHelper.boldSmallFont;
    private static final Font bodyFont = UiHelper.boldFont;
    private static final Font captionFont = UiHelper.regularFont;
    /**
     * Built with this holder as its view, so each holder has a private presenter whose state lasts
     * only until the next bind.
     */
    private ContentPresenter presenter = new ContentPresenter(this);
    private Context context;
    private View rootView;

    private RoundedImageView thumbnail;
    private AspectRatioFrameLayout aspectContainer;
    private TextView titleView;
    private TextView descriptionView;

    public ContentViewHolder(final View rootView) {
        super(rootView);
        context = rootView.getContext();
        this.rootView = rootView;
    }

    public void bindViews() {
        aspectContainer = (AspectRatioFrameLayout) rootView.findViewById(R.id.aspect_container);
        thumbnail = (RoundedImageView) rootView.findViewById(R.id.content_thumbnail);
        titleView = (TextView) rootView.findViewById(R.id.content_title);
        descriptionView = (TextView) rootView.findViewById(R.id.content_description);
    }


    @Override
    public void bindContentWithDescription(
            final ViewedContent viewedContent,
            final boolean shouldShowDescription) {
        // Relies on bindViews having run, since thumbnail is null before that.
        thumbnail.setOnClickListener(null);
        presenter.bindWithDescription(viewedContent, shouldShowDescription);
    }

    @Override
    public void bindContent(final ViewedContent viewedContent) {
        thumbnail.setOnClickListener(null);
        presenter.bind(viewedContent);
    }

    @Override
    public void showVideo(final ViewedContent viewedContent,
                          final ContentPresenter contentPresenter) {
        // A click listener is set only for video content; each bind clears the one a reused
        // holder kept from earlier video content.
        thumbnail.setOnClickListener(new ContentClickListener(viewedContent, context));
    }

    @Override
    public void showTitle(final CharSequence title) {
        setTitleText(title);
        setTitleVisibility(View.VISIBLE);
        applyTitleFont();
    }

    @Override
    public void hideTitle() {
        setTitleVisibility(View.GONE);
    }

    @Override
    public void showDescription(final CharSequence description) {
        setDescriptionText(description);
        setDescriptionVisibility(View.VISIBLE);
        applyDescriptionFont();
    }

    @Override
    public void hideDescription() {
        setDescriptionVisibility(View.GONE);
    }

    private void setTitleText(CharSequence title) {
        titleView.setText(title);
    }


    private void setTitleVisibility(final int visibility) {
        titleView.setVisibility(visibility);
    }

    private void applyTitleFont() {
        UiHelper.applyFontSpec(titleView, titleFont);
    }

    private void setDescriptionText(CharSequence description) {
        descriptionView.setText(description);
    }

    private void setDescriptionVisibility(final int visibility) {
        descriptionView.setVisibility(visibility);
    }

    private void applyDescriptionFont() {
        // Descriptions use the regular captionFont, while titles use the bold small titleFont.
        UiHelper.applyFontSpec(descriptionView, captionFont);
    }


    @Override
    public void showImage(String imageUrl) {
        // The container is fixed at a width about 1.78 times its height before loading, so every
        // thumbnail has the same shape whatever the image's size.
        aspectContainer.setAspectRatio(1.78f);
        ImageLoader.getInstance().displayImage(imageUrl, thumbnail);
    }

    /**
     * Static, so it keeps no reference to the holder. It captures the ViewedContent from the bind
     * that created it.
     */
    private static class ContentClickListener implements View.OnClickListener {
        private ViewedContent content;
        private Context context;

        private ContentClickListener(ViewedContent content, Context context) {
            this.content = content;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A new launcher is built on each click, from the holder's context, and given the
            // captured content.
            FullScreenLauncher.create(context).launch(content);
        }
    }
}
