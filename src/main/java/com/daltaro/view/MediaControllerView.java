package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.google.android.exoplayer.ExoPlayer;
import com.sileria.android.Tools;

import java.lang.ref.WeakReference;

/**
 *  A view containing controls for a media player. This extends FrameLayout and is used to overlay media controls over video.
 */
@SuppressLint("ViewConstructor")
public class MediaControllerView extends FrameLayout {
    /**
     * Progress is kept on a 0..1000 scale so the seek bar moves in steps of one per mille of the
     * duration.
     */
    private LinearLayout controlsLayout;
    private Context context;
    private FrameLayout container;
    private VisibilityListener visibilityListener;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private ControllerHandler handler;
    private TextView totalTimeView;
    /**
     * True only between a successful show() and the next hide(); the handler reschedules progress
     * ticks only while it is true.
     */
    private boolean attached = false;
    private ImageButton playButton;
    private View.OnClickListener clickListener;
    private View controllerView;
    private ExoPlayer player;
    /**
     * Until this is true the handler drops every message, so neither progress nor fade-out runs.
     */
    private boolean mediaPrepared;
    /**
     * While the user drags, buffer updates and scheduled ticks are suppressed so they do not fight
     * the drag.
     */
    private boolean userSeeking = false;
    private SeekBar.OnSeekBarChangeListener seekListener;

    public MediaControllerView(Context context, View.OnClickListener clickListener,
                               SeekBar.OnSeekBarChangeListener seekListener, ExoPlayer player) {
        super(context);

        this.context = context;
        this.clickListener = clickListener;
        this.seekListener = seekListener;
        this.player = player;

        // The handler holds this view weakly, so pending delayed messages do not keep a detached
        // view alive.
        this.handler = new ControllerHandler(this);
    }

    /**
     * Sets whether the media player is prepared.
     *
     * @param prepared
     *      True if media is prepared and ready.
     */
    public void setMediaPlayerPrepared(boolean prepared) {
        this.mediaPrepared = prepared;
    }

    /**
     * Attaches all controls to the View. Should be called once prior to {@link #show()} to initially render the controls.
     *
     * @param container
     *      The layout parent of this view.
     * @param isPlaying
     *      Whether the media has been started; selects the pause icon instead of the play icon.
     */
    public void attachControls(FrameLayout container, boolean isPlaying) {
        this.container = container;
        // A null container is stored before returning, which makes show() and hide() do nothing
        // afterwards.
        if (container == null) {
            return;
        }
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clears children, but the inflated controls are reused: they are built only on the first
        // call.
        removeAllViews();
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (controllerView == null) {
            // Inflated with attachToRoot false so it can be added below with match-parent params.
            controllerView = inflate.inflate(R.layout.media_controller, this, false);
            playButton = (ImageButton) controllerView.findViewById(R.id.play_or_pause);
            controlsLayout = (LinearLayout) controllerView.findViewById(R.id.linear_layout_media_controller);

            if (playButton != null) {
                playButton.requestFocus();
                // Clicks are delegated to the supplied listener.
                if (clickListener != null) {
                    playButton.setOnClickListener(clickListener);
                }
                if (isPlaying) {
                    showPauseIcon();
                } else {
                    showPlayIcon();
                }
            }

            Typeface paragraphTypeface = UiHelper.getTypeface(UiHelper.paragraphFont);

            currentTimeView = (TextView) controllerView.findViewById(R.id.current_time);
            currentTimeView.setTypeface(paragraphTypeface);
            Tools.setTextSize(currentTimeView, UiHelper.paragraphFont.getFontSize());

            progressBar = (SeekBar) controllerView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                // One unit of progress equals a thousandth of the duration, matching toProgress
                // and setSeekBarBuffer.
                progressBar.setMax(1000);
                if(seekListener != null){
                    progressBar.setOnSeekBarChangeListener(seekListener);
                }
            }
            totalTimeView = (TextView) controllerView.findViewById(R.id.total_time);
            totalTimeView.setTypeface(paragraphTypeface);
            Tools.setTextSize(totalTimeView, UiHelper.paragraphFont.getFontSize());
        }

        // Guards against adding the same child twice, which would throw.
        if (controllerView.getParent() == null) {
            addView(controllerView, frameParams);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // With no click listener the button is always hidden and disabled, even when enabled is
        // true.
        if (playButton != null && clickListener == null) { // video player is handling the clicks
            playButton.setEnabled(false);
            playButton.setVisibility(View.GONE);
        }
        super.setEnabled(enabled);
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     * Displays the media controls over the media. Media controls will be automatically hidden after 4 seconds of screen inactivity.
     */
    public void show() {
        if (container == null) {
            return;
        }
        // Re-adding this view is skipped when already shown; only the timers are refreshed below.
        if (!attached && container != null) {
            if (playButton != null) {
                playButton.requestFocus();
            }

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            ViewParent parent = getParent();
            // A view can have only one parent, so it is detached from any previous one before
            // being added to container.
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(this);
            }

            controlsLayout.invalidate();
            container.addView(this, tlp);
            attached = true;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }

        // Assumes attachControls inflated the controls; otherwise the views here are null.
        setStatusVisibility(true);

        // May be called twice if requested to be shown while already shown
        handler.sendEmptyMessage(2); // progress update

        Message msg = handler
                .obtainMessage(1); // fade out
        // Any earlier fade-out is cancelled so the 4 second countdown restarts from this call.
        handler.removeMessages(1);
        // msg to make the controls fade away in 4 sec
        handler.sendMessageDelayed(msg, 4000);
    }

    /**
     * Hides the media controls.
     */
    public void hide() {
        if (container == null || !attached) { // hidden, or not possible to hide
            return;
        }

        setStatusVisibility(false);

        attached = false;

        // Only progress ticks are cancelled; a pending fade-out message can still arrive.
        handler.removeMessages(2);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    /**
     * Sets the visibility for controls.
     */
    private void setStatusVisibility(boolean isVisible) {
        // Hidden controls use INVISIBLE, not GONE, so the layout keeps its size, and a zero
        // (transparent) background.
        int visibility = INVISIBLE;
        int color = 0;
        if (isVisible) {
            visibility = VISIBLE;
            int grey = getResources().getColor(R.color.media_controller_background);
            color = grey;
        }
        playButton.setVisibility(visibility);
        currentTimeView.setVisibility(visibility);
        totalTimeView.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        controlsLayout.setBackgroundColor(color);
    }

    /**
     * Sets the buffering progress for the seek bar.
     */
    public void setSeekBarBuffer(int percent) {
        if (progressBar != null && !userSeeking) {
            // Converts 0..100 percent to the 0..1000 scale, e.g. 45% gives 450.
            int secondaryProgress = percent * 1000 / 100;
            progressBar.setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * Sets the current time label in milliseconds.
     */
    public void setCurrentTime(int millisecondsPosition) {
        if (currentTimeView != null) {
            String fromMilisecondsToMinutes = AppUtils.formatDuration(millisecondsPosition);
            currentTimeView.setText(fromMilisecondsToMinutes);
        }
    }

    /**
     * Sets the current time and total time for the video in milliseconds.
     */
    public void updateProgress(int currentTime, int totalTime) {
        // Skips updates at position 0 or unknown duration (-1); a zero duration still updates the
        // labels but not the bar.
        if (currentTime <= 0 || totalTime == -1) {
            return;
        }
        // update current time view
        setCurrentTime(currentTime);
        // update progress bar
        if (progressBar != null && totalTime != 0) {
            int progress = toProgress(currentTime, totalTime);
            progressBar.setProgress(progress);
        }

        // update duration time view
        if (totalTimeView != null) {
            totalTimeView.setText(AppUtils.formatDuration(totalTime));
        }

    }

    /**
     * Sets whether the user is seeking and possibly changing the time by dragging the progress bar.
     */
    public void setUserIsSeeking(boolean fromSeek) {
        userSeeking = fromSeek;

        // Both timers stop while dragging so the controls neither fade nor jump back; releasing
        // restarts progress ticks at once.
        if (userSeeking) {
            handler.removeMessages(2);
            handler.removeMessages(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Sets the play button to display the play icon.
     */
    public void showPlayIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.player_play_icon);
        }
    }

    /**
     * Sets the play button to display the pause icon.
     */
    public void showPauseIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.player_pause_icon);
        }
    }

    public void setVideoControlsDisplayListener(VisibilityListener listener){
        visibilityListener = listener;
    }

    /** Converts a position within the given duration into seek bar progress units. */
    private int toProgress(int msPosition, int duration) {
        // Equal to position / duration; e.g. 30000 ms of 120000 ms gives 0.25, so progress 250 on
        // a max of 1000.
        float percents =  (float) msPosition * 1000 / duration / 1000;
        return (int) (progressBar.getMax() * percents);
    }

    /**
     * A Handler to dispatch progress update events. Message 1 fades the controls out, message 2 refreshes the progress.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<MediaControllerView> viewRef;

        public ControllerHandler(MediaControllerView controllerView) {
            viewRef = new WeakReference<>(controllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView view = viewRef.get();
            // Messages arriving before the media is prepared are dropped without rescheduling.
            if (view == null || !view.mediaPrepared) {
                return;
            }
            try {
                view.updateProgress((int) view.player.getCurrentPosition(), (int) view.player.getDuration());
                switch (msg.what) {

                    case 1:
                        // The fade-out rearms itself every 4 seconds unless the user is seeking or
                        // playback has ended.
                        view.hide();
                        // 5: playback ended
                        if (!view.userSeeking
                                && view.player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                            Message fadeOutMsg = obtainMessage(1);
                            sendMessageDelayed(fadeOutMsg, 4000);
                        }
                        break;

                    case 2:
                        // Progress refreshes every 50 ms only while shown, not seeking and not
                        // ended.
                        if (!view.userSeeking && (view.attached)
                                && view.player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                            Message progressMsg = obtainMessage(2);
                            sendMessageDelayed(progressMsg, 50);
                        }
                        break;
                }
            } catch (IllegalStateException ignore) {

            }
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
