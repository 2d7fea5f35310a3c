/*
 * Hosts an embedded YouTube page in a WebView inside a given parent view and bridges it both ways.
 * load inflates the player layout, sizes it for the current orientation, and builds the page URL
 * from the content id, start position and controls. It then enables JavaScript and exposes a
 * callback object to the page. The page reports state, duration and time back through
 * YouTubeJavaScriptWrapper, which forwards them to the listener and starts playback once the page
 * is ready. Commands such as seek, pause, resume, stop and time requests travel the other way as
 * javascript: URLs run on the UI thread. load must run before any command or release, because
 * webView is null until then.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.net.UriParser;

import java.lang.ref.WeakReference;

public class YouTubePlayer {
    private final ViewGroup parentView;

    private final Activity activity;

    private final PlayerEventListener listener;

    /**
     * The start position is fixed at construction and goes into the URL of every load.
     */
    private final int seekToPosition;

    private int controls;

    /**
     * One wrapper is created per player and holds the player only weakly. The WebView keeping the
     * interface object therefore does not keep the player alive.
     */
    private final YouTubeJavaScriptWrapper jsWrapper = new YouTubeJavaScriptWrapper(this);

    /**
     * Rebuilt by each load and read once by setupWebView.
     */
    private String contentUrl;

    private ViewGroup playerView;

    private WebView webView;

    /**
     * This is a local flag only. Pause events reported by the page do not change it.
     */
    private boolean paused = false;

    public interface PlayerEventListener {

        void onBuffering();

        void onCurrentTimeChanged(int time);

        void onCued();

        void onDurationChanged(int duration);

        void onEnded();

        void onPaused();

        void onPlaying();

        void onUnstarted();
    }

    public static class YouTubeJavaScriptWrapper {

        /**
         * Once the player has been collected, every callback returns without doing anything.
         */
        private final WeakReference<YouTubePlayer> playerRef;

        YouTubeJavaScriptWrapper(YouTubePlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        /**
         * The WebView calls interface methods on its own background thread. Listener callbacks
         * therefore arrive off the UI thread.
         */
        @JavascriptInterface
        public void onYTEvent(int state) {
            YouTubePlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // These codes are the page's player states: -1 unstarted, 0 ended, 1 playing, 2
            // paused, 3 buffering and 5 cued. Any other code, such as 4, is ignored.
            switch (state) {
                case -1:
                    player.listener.onUnstarted();
                    break;
                case 0:
                    player.listener.onEnded();
                    break;
                case 1:
                    player.listener.onPlaying();
                    break;
                case 2:
                    player.listener.onPaused();
                    break;
                case 3:
                    player.listener.onBuffering();
                    break;
                case 5:
                    player.listener.onCued();
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void onYTReady() {
            YouTubePlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // This call runs off the UI thread, so playback is started through loadUrlOnUiThread,
            // since WebView calls belong on the UI thread.
            player.loadUrlOnUiThread("javascript:victoriousPlay()");
        }

        @JavascriptInterface
        public void onYTDuration(int duration) {
            YouTubePlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            player.listener.onDurationChanged(duration);
        }

        @JavascriptInterface
        public void onYTCurrentTime(int time) {
            YouTubePlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            player.listener.onCurrentTimeChanged(time);
        }
    }

    public YouTubePlayer(
            ViewGroup parentView,
            Activity activity,
            PlayerEventListener listener,
            int seekToPosition,
            int controls) {
        this.parentView = parentView;
        this.activity = activity;
        this.listener = listener;
        this.seekToPosition = seekToPosition;
        this.controls = controls;
    }

    /**
     * Blanks the page with empty HTML, then removes every child of parentView, not only the player
     * view.
     */
    public void release() {
        stop();
        webView.loadData("", "text/html; charset=utf-8", "UTF-8");
        parentView.removeAllViews();
        parentView.requestLayout();
    }

    public void seekTo(int seconds) {
        // The number is pasted into the script. For example, seekTo(90) loads
        // "javascript:victoriousSeekTo(90)".
        loadUrlOnUiThread("javascript:victoriousSeekTo(" + seconds + ")");
    }

    public void stop() {
        loadUrlOnUiThread("javascript:victoriousStop()");
    }

    public void load(String contentId, int layoutToLoad) {
        // On a reload, the previous player is stopped and its view removed before a new one is
        // inflated.
        if (playerView != null) {
            stop();
            parentView.removeView(playerView);
        }

        // The layout is inflated against parentView for its layout params but not attached yet. It
        // is sized first and added at the addView call below.
        playerView = (ViewGroup) activity.getLayoutInflater().inflate(
                layoutToLoad,
                parentView,
                false);
        // Sizing runs here, because adjustLayoutForOrientation does nothing while playerView is
        // null.
        adjustLayoutForOrientation(activity.getResources().getConfiguration().orientation);

        // The page URL is built from a template with three placeholder tokens, passed through
        // UriParser with the content id, start position and controls.
        contentUrl = new UriParser(
                "https://cdn.example/_static/product/youtube-embed.html?"
                        + "contentId=%%CONTENT_ID%%"
                        + "&seekToPosition=%%SEEK_TO_POSITION%%"
                        + "&controls=%%CONTROLS%%")
                .contentId(contentId)
                .seekToPosition(seekToPosition)
                .controls(this.controls)
                .parse();

        parentView.addView(playerView);
        // The inflated layout must contain a view with the id web_view. Otherwise findViewById
        // returns null and setup fails.
        webView = (WebView) playerView.findViewById(R.id.web_view);
        setupWebView();

        playerView.requestLayout();
    }

    public void adjustLayoutForOrientation(int orientation) {
        if (playerView != null) {
            Point screenSize = AppUtils.getScreenSize(activity);
            // In landscape the player fills the screen height. Otherwise the height comes from the
            // width, so a 1080 px wide portrait screen gives (int)(1080 / 1.77) = 610.
            int playerHeightToSet = orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? screenSize.y
                    : (int) (screenSize.x / 1.77f);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(screenSize.x, playerHeightToSet);
            playerView.setLayoutParams(layoutParams);
            playerView.requestLayout();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(false);
        // Disable access to local files and content providers
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The page reaches onYTEvent, onYTReady, onYTDuration and onYTCurrentTime under the name
        // ClientCallback. Only methods annotated with JavascriptInterface are exposed.
        webView.addJavascriptInterface(jsWrapper, "ClientCallback");
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // The page load is queued on the UI thread like every other command.
        loadUrlOnUiThread(contentUrl);
    }

    private void loadUrlOnUiThread(final String url) {
        // runOnUiThread runs the task at once when called on the UI thread, and otherwise posts
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // webView is read when the task runs, so a task queued before a reload goes to the
                // newest WebView.
                webView.loadUrl(url);
            }
        });
    }

    public void pause() {
        // pause() sets this flag and resume() clears it; setPaused can also change it.
        paused = true;
        loadUrlOnUiThread("javascript:victoriousPause()");
    }

    public void resume() {
        paused = false;
        loadUrlOnUiThread("javascript:victoriousResume()");
    }

    /**
     * Reflects only pause, resume and setPaused, not what the page reports.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Changes the flag without sending any script, so the page's playback state is left as it was.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void requestCurrentTime() {
        // Any answer from the page comes back through onYTCurrentTime to the listener's
        // onCurrentTimeChanged.
        loadUrlOnUiThread("javascript:victoriousGetCurrentTime()");
    }
}
