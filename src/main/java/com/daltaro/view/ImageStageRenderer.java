/*
 * Implements the stage renderer contract for a still image. load inflates the image layout into
 * the shared container, asks the presenter to fetch the item's URL, and reports playback started
 * straight away, without waiting for the picture. The presenter later delivers the bitmap through
 * setImage. Pause, resume and seek do nothing because an image has no timeline.
 */
package com.daltaro.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.utils.SessionTimer;

/**
 * Shows a still image; the bitmap arrives later through setImage once the presenter has loaded
 * it.
 */
public class ImageStageRenderer implements StageRenderer {
    private ImageView imageView;
    private Activity activity;
    private MainStagePresenter mediaLoader;
    private ViewGroup container;

    public ImageStageRenderer(ViewGroup container, Activity activity,
                              MainStagePresenter mediaLoader) {
        this.container = container;
        this.activity = activity;
        this.mediaLoader = mediaLoader;
    }

    @Override
    public void clear() {
        container.removeAllViews();
        container.requestLayout();
    }

    @Override
    public void load(StageMedia stageMedia) {
        RelativeLayout view = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.stage_image_layout, container, false);
        // Each load adds another layout and never empties the container, so clear has to run
        // between items or the layouts stack up.
        container.addView(view);
        // imageView is only assigned here, so hide and setImage must come after load.
        imageView = (ImageView) view.findViewById(R.id.stage_imageview);
        loadImage(stageMedia);
        view.requestLayout();
    }

    @Override
    public void hide() {
        imageView.setVisibility(View.GONE);
    }

    void loadImage(StageMedia media) {
        // With an empty URL no fetch happens and no bitmap arrives, but playback start is still
        // reported below.
        if (!AppUtils.isEmpty(media.getUrl())) {
            mediaLoader.loadImage(media.getUrl());
        }
        // Call start time
        mediaLoader.getPlaybackCallbacks().onPlaybackStarted();
    }

    @Override
    public void suspend() {
        // Nothing to do
    }

    @Override
    public void resume() {
        // Nothing to do
    }

    @Override
    public void seekTo(long time) {
        // Nothing to do
    }

    @Override
    public void syncPosition() {
        // A still image has no position, so the pending time handed on to the next item is reset
        // to zero.
        SessionTimer.getInstance().setPendingTime(0);
    }

    @Override
    public void setImage(android.graphics.Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
