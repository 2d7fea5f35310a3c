/*
 * Makes playback decisions for a VideoPlayerView, reading and changing player state only through
 * that interface. The only state it keeps is the last Video passed to renderVideo, which
 * onVisibilityChanged reloads when the player has been dropped.
 */
package com.daltaro.cinema.holders;

import com.daltaro.AppUtils;
import com.daltaro.cinema.VideoPlayerView;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.net.TrackingRequest;

import java.util.List;

public class YoutubePlaybackController {

	private Video video;
	private VideoPlayerView listener;

	public YoutubePlaybackController(VideoPlayerView listener) {
		this.listener = listener;
	}

	/**
	 * Codes outside 0 to 2 are ignored.
	 */
	public void onCommand(int command) {
		switch(command){
			case 0:
				pause();
				break;
			case 1:
				resume();
				break;
			case 2:
				release();
				break;
		}
	}

	public void release() {
		listener.stopAndReleasePlayer();
	}

	private void pause() {
		if (listener.isPlaying() && listener.getPlayer() != null) {
			listener.pausePlayer();
		}
	}

	private void resume() {
		if (listener.isPlaying()) {
			listener.resumePlayer();
		}
	}

	/**
	 * Acts only after playback has started once and only for non-VIP content. If the player is
	 * still there it resumes; otherwise loadVideo builds a new one and renders the stored video
	 * again.
	 */
	public void onVisibilityChanged(boolean isVip) {
		if (listener.isPlayerReady() && !isVip) {
			if (!listener.hasNoPlayer()) {
				listener.resumePlayer();
			} else {
				listener.loadVideo(video);
			}
		}
	}

	public void pauseIfReady() {
		if (listener.isPlayerReady() && !listener.hasNoPlayer()) {
			listener.pausePlayer();
		}
	}

	/**
	 * pausePlayer can run twice when the player is not playing and the content is VIP.
	 */
	public void onSwitchChanged(boolean isVip) {
		if (!listener.isPlaying()) {
			listener.pausePlayer();
		}
		if (isVip) {
			listener.pausePlayer();
		}
	}

	/**
	 * Does nothing before the first playing event. Otherwise it flips the flag first and then
	 * follows the new value, so playing turns into a pause.
	 */
	public void togglePlayback() {
		if (listener.isPlayerReady()) {
			listener.togglePlayerPlaying();
			if (listener.isPlayerPlaying()) {
				listener.resumePlayer();
			} else {
				listener.pausePlayer();
			}
		}
	}

    public void renderVideo(Video video) {
        this.video = video;
        List<RemoteAsset> remoteAssets = video.getRemoteAssets();
        // Only the first remote asset is loaded. With no assets a client error is tracked and
        // nothing is loaded.
        if (!AppUtils.isEmpty(remoteAssets)) {
            RemoteAsset asset = remoteAssets.get(0);
            listener.loadAsset(asset);
        } else {
            CinemaPresenter.trackError(TrackingRequest.CLIENT_ERROR_VIDEO_YOUTUBE, "CinemaYoutubeViewHolder:renderYoutube: " +
                    "List<RemoteAsset> assets is empty for video" + video.toString());
        }
    }
}
