/*
 * Shows a cinema card that plays a YouTube video. The holder owns the YouTubePlayer and the
 * isPlaying and playerReady flags, and hands playback decisions to YoutubePlaybackController,
 * which calls back through the VideoPlayerView methods. loadVideo builds a player and asks the
 * controller to render the video. The controller then picks an asset and calls loadAsset, which
 * loads the asset's external id and, on its first call, looks up the card's views. Player events
 * come back through YoutubePlayerListener. bindContent and onHide release and drop the player, and
 * onShow and onContentFocused let the controller resume or rebuild it.
 */
package com.daltaro.cinema.holders;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.UiHelper;
import com.daltaro.cinema.CinemaViewHolderListener;
import com.daltaro.cinema.VideoPlayerView;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.utils.SessionTimer;
import com.daltaro.view.YouTubePlayer;

import java.lang.ref.WeakReference;

public class CinemaYoutubeViewHolder extends CinemaViewHolder implements VideoPlayerView {

	/**
	 * Guards the one-time view lookup and stacking in loadAsset, so later loads only call
	 * player.load.
	 */
	private boolean initialized = false;
	/**
	 * Set by onPlaying, cleared by onPaused and flipped by togglePlayerPlaying, so it can briefly
	 * differ from the real player state after a toggle.
	 */
	boolean isPlaying = false;
	/**
	 * Becomes true only on the first onPlaying event and is reset only in bindContent. onHide
	 * leaves it set, so after onHide and then onShow the controller sees a ready card with no
	 * player and rebuilds it through loadVideo.
	 */
	boolean playerReady = false;

	/**
	 * Built during field initialisation with this as its view, so every controller call reads and
	 * changes this holder's fields.
	 */
	YoutubePlaybackController playbackController = new YoutubePlaybackController(this);
	private YouTubePlayer player;

	public CinemaYoutubeViewHolder(View itemView, Screen.CinemaScreen context, CinemaViewHolderListener listener) {
		super(itemView, context, listener);
		presenter = new CinemaPresenter(this);
		// Runs the override below, but playerReady is still false here, so pauseIfReady does
		// nothing and only the mask is shown.
		showFocusMask();
	}

	@Override
	public void dispatchCommand(int command) {
		// Command codes are mapped in YoutubePlaybackController.onCommand: 0 pauses, 1 resumes and
		// 2 releases.
		playbackController.onCommand(command);
	}

	@Override
	public YouTubePlayer getPlayer() {
		return player;
	}

	@Override
	public boolean isPlayerReady() {
		return playerReady;
	}

	@Override
	public boolean hasNoPlayer() {
		return player == null;
	}

	@Override
	public void pausePlayer() {
		if (!hasNoPlayer()) {
			player.pause();
		}
	}

	@Override
	public void resumePlayer() {
		if (!hasNoPlayer()) {
			player.resume();
		}
	}

	@Override
	public void stopAndReleasePlayer() {
		// Does nothing without a player. The reference is kept after release, so callers that need
		// a fresh player set player to null themselves, as bindContent and onHide do.
		if (!hasNoPlayer()) {
			player.stop();
			player.release();
		}
	}

	@Override
	public void onContentFocused(Content content) {
		super.onContentFocused(content);
		// Resumes or rebuilds the player only when playback had started before and the content is
		// not VIP.
		playbackController.onVisibilityChanged(presenter.isVipContent());
	}

	@Override
	public void showFocusMask() {
		super.showFocusMask();
		playbackController.pauseIfReady();
	}

	@Override
	public void bindContent(ViewedContent viewedContent) {
		// Release has to run before player is set to null, because stopAndReleasePlayer skips the
		// stop and release when player is null.
		playbackController.release();
		playerReady = false;
		player = null;
		super.bindContent(viewedContent);
	}

	@Override protected boolean isVideoCard() {
		// A card counts as a video card only once its player has reported playing at least once.
		return playerReady;
	}

	@Override protected void onVipPreviewClicked() {
		playbackController.togglePlayback();
	}

	@Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override public boolean isPlayerPlaying() {
		return isPlaying;
	}

	@Override public void togglePlayerPlaying() {
		isPlaying = !isPlaying;
	}

	@Override public void loadVideo(Video video) {
		// The pending time is divided by 1000 and cut to an int, so 12500 becomes a start offset
		// of 12.
		int startOffset = (int) (SessionTimer.getInstance().consumePendingTime() / 1000);
		Activity activity = (Activity) itemView.getContext();
		// A new player replaces any earlier reference, and its listener holds this holder only
		// weakly.
		player = new YouTubePlayer(mediaContainer, activity, new YoutubePlayerListener(this), startOffset, 0);
		playbackController.renderVideo(video);

	}

	@Override public void loadAsset(RemoteAsset asset) {
		// Needs the player created in loadVideo, since player is used without a null check.
		player.load(asset.getExternalId(),  R.layout.include_cinema_youtube_web);
		if (!initialized) {
			initialized = true;
			mediaImage = (SimpleDraweeView) itemView.findViewById(R.id.blur_imageview);
			titleView = (TextView) itemView.findViewById(R.id.caption);
			WebView webView = (WebView) itemView.findViewById(R.id.web_view);
			captionView = itemView.findViewById(R.id.interceptor);

			// Within their parents, each bringToFront moves a view to the top, so the focus mask
			// ends above the caption interceptor, the title, the blur image and the web view.
			UiHelper.applyFontAndColor(titleView, screen.getFontCaption(), screen.getColorCaptionText());
			webView.bringToFront();
			mediaImage.bringToFront();
			titleView.bringToFront();
			captionView.bringToFront();
			focusMask.bringToFront();
		}
	}

	@Override public void onShow() {
		super.onShow();
		playbackController.onVisibilityChanged(presenter.isVipContent());
	}

	@Override public void onHide() {
		super.onHide();
		// playerReady is left true here so that a later onShow reloads the stored video.
		playbackController.release();
		player = null;
	}

	static class YoutubePlayerListener implements YouTubePlayer.PlayerEventListener {

		/**
		 * A weak reference, so every event is ignored once the holder has been collected.
		 */
		private final WeakReference<CinemaYoutubeViewHolder> playerRef;

		YoutubePlayerListener(CinemaYoutubeViewHolder holder) {
			playerRef = new WeakReference<>(holder);
		}

		@Override public void onPlaying() {
			CinemaYoutubeViewHolder holder = playerRef.get();
			if (holder != null) {
				holder.isPlaying = true;
				holder.playerReady = true;
				// Lets the controller pause straight away when the content is VIP.
				holder.playbackController.onSwitchChanged(holder.presenter.isVipContent());
			}
		}

		@Override public void onPaused() {
			CinemaYoutubeViewHolder holder = playerRef.get();
			if (holder != null) {
				holder.isPlaying = false;
			}
		}

		@Override public void onEnded() {
			CinemaYoutubeViewHolder holder = playerRef.get();
			if (holder != null && holder.getPlayer() != null) {
				// Rewinds to the start when the video ends.
				holder.getPlayer().seekTo(0);
			}
		}

		@Override public void onBuffering() {
		}

		@Override public void onCurrentTimeChanged(int i) {
		}

		@Override public void onCued() {
			CinemaYoutubeViewHolder holder = playerRef.get();
			if (holder != null && holder.getPlayer() != null) {
				// Resumes as soon as a video is cued, so a newly loaded asset starts without user
				// input.
				holder.getPlayer().resume();
			}
		}

		@Override public void onDurationChanged(int i) {
		}

		@Override public void onUnstarted() {
		}
	}
}
