/*
 * Renders a text post. load inflates the text layout, styles the caption with the screen's
 * text-post font and color, links hashtags and mentions in the link color, and asks the presenter
 * for the stage background image. Unlike the image renderers, playback start is reported only when
 * setImage receives that background. If the background never arrives, the presenter never hears
 * that playback started. Hide, pause, resume and seek are no-ops.
 */
package com.daltaro.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.model.Screen;
import com.daltaro.model.TextPostScreen;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.utils.HashtagMentionLinker;
import com.daltaro.utils.SessionTimer;

/**
 * Renders a text stage. This includes creating the layout and applying configurations per requirements.
 */
public class TextStageRenderer implements StageRenderer {
    private ImageView imageView;
    /**
     * Supplies the text-post settings read in load: caption font and color, link color and
     * background image.
     */
    private Screen.StageScreen screen;
    private Activity activity;
    private MainStagePresenter mediaLoader;
    private ViewGroup container;

    public TextStageRenderer(ViewGroup container, Activity activity,
                             Screen.StageScreen screen,
                             MainStagePresenter mediaLoader) {
        this.container = container;
        this.activity = activity;
        this.screen = screen;
        this.mediaLoader = mediaLoader;
    }

    @Override
    public void clear() {
        container.removeAllViews();
        container.requestLayout();
    }

    @Override
    public void load(StageMedia stageMedia) {
        FrameLayout view = (FrameLayout) activity.getLayoutInflater()
                .inflate(R.layout.stage_text_layout, container, false);
        // Appended without emptying the container first; clear is what removes the previous item's
        // views.
        container.addView(view);
        TextView text = (TextView) view.findViewById(R.id.stage_text_view);
        TextPostScreen textPostStage = screen.getTextPost();
        // Style is applied before the text is set, on the view the caption is then written into.
        UiHelper.applyStyle(text, textPostStage.getFontTextPost(), textPostStage.getColorTextPost());
        // Assigned only here, so setImage must not be called before load.
        imageView = (ImageView) view.findViewById(R.id.stage_text_view_background);
        // The background image loads asynchronously, and setImage later receives it into the
        // background view.
        mediaLoader.loadImage(textPostStage.getStageBackgroundImage());
        text.setText(stageMedia.getCaptionText());
        HashtagMentionLinker.linkify(text, stageMedia.getUserTags(), textPostStage.getColorLink());
        view.requestLayout();
    }

    @Override
    public void setImage(android.graphics.Bitmap bitmap) {
        // The background bitmap arrives here, and playback start is reported only after it is
        // shown.
        imageView.setImageBitmap(bitmap);
        // Call start time
        mediaLoader.getPlaybackCallbacks().onPlaybackStarted();
    }

    @Override
    public void hide() {
        // Nothing to do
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
        // Text posts have no playback position, so zero is stored as the pending time.
        SessionTimer.getInstance().setPendingTime(0);
    }

}
