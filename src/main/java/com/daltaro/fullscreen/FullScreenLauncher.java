/*
 * Turns a tapped content tile into either a paywall or a full-screen player. launch first asks
 * VipManager whether the item is paygated; if it is, it records the tile trigger and opens the
 * paygate. Otherwise it pings the cell-click tracking URLs and picks a player: a first remote
 * asset whose source is "youtube" goes to the YouTube activity, and anything else goes to the
 * direct video activity with the asset VideoSizing picks for the default width. Both activities
 * get the content id and Tracking as intent extras, so Tracking has to stay Serializable.
 */
package com.daltaro.fullscreen;

import android.content.Context;
import android.content.Intent;

import com.daltaro.VideoSizing;
import com.daltaro.fullscreen.video.FullScreenVideoActivity;
import com.daltaro.fullscreen.youtube.FullScreenYoutubeVideoActivity;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.vip.VipManager;

import java.io.Serializable;

public class FullScreenLauncher
{
    /**
     * Used only to build intents and start activities, so every launch method depends on it.
     */
    private Context context;

    /**
     * Public entry point, since the constructor is package-private.
     */
    public static FullScreenLauncher create(Context context)
    {
        return new FullScreenLauncher(context);
    }

    FullScreenLauncher(Context context)
    {
        this.context = context;
    }

    public void launch(ViewedContent item)
    {
        if (VipManager.isPaygatedContent(item))
        {
            String contentId = item.getContent().getId();
            // Stores the "tile" trigger and the content id on the shared PayGateTracker before the
            // paywall opens, so the tracker already holds them when it is shown.
            PayGateTracker.getInstance().setTriggerAndContent("tile", contentId);

            showPaywall();
        }
        else
        {
            Content content = item.getContent();
            Tracking tracking = content.getTracking();
            Video contentVideo = content.getVideo();

            // Sent before any asset is checked, so the click is tracked even when nothing playable
            // is found below.
            sendCellClickTracking(item);

            RemoteAsset remoteVideo = contentVideo.getFirstRemoteAsset();
            if (remoteVideo != null && "youtube".equals(remoteVideo.getSource()))
            {
                launchYoutube(contentVideo.getFirstRemoteAsset(), tracking, content.getId());
            }
            else
            {
                // When no asset comes back, nothing is launched and the tap ends with only the
                // click ping.
                VideoAsset videoAsset = (VideoAsset) VideoSizing.selectAsset(VideoSizing.getDefaultWidth(), contentVideo.getVideoAssets());
                if (videoAsset != null)
                {
                    launchVideo(videoAsset.getData(),
                            content.getId(),
                            tracking,
                            videoAsset.getWidth(),
                            videoAsset.getHeight(),
                            videoAsset.getDuration());
                }
            }
        }
    }

    void launchYoutube(Serializable youtubeAsset, Serializable tracking, String contentId)
    {
        Intent intent = new Intent(context, FullScreenYoutubeVideoActivity.class);
        // FullScreenYoutubeVideoActivity casts this extra back to RemoteAsset, so callers must
        // pass one.
        intent.putExtra(FullScreenYoutubeVideoActivity.EXTRA_ASSET, youtubeAsset);
        // The keys come from FullScreenVideoActivity, and the YouTube activity reads tracking and
        // content id with these same keys.
        intent.putExtra(FullScreenVideoActivity.EXTRA_TRACKING, tracking);
        intent.putExtra(FullScreenVideoActivity.EXTRA_CONTENT_ID, contentId);

        context.startActivity(intent);
    }

    void launchVideo(String videoUrl, String contentId, Serializable tracking, int videoWidth, int videoHeight, long videoDuration)
    {
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra(FullScreenVideoActivity.EXTRA_URL, videoUrl);
        intent.putExtra(FullScreenVideoActivity.EXTRA_CONTENT_ID, contentId);
        intent.putExtra(FullScreenVideoActivity.EXTRA_WIDTH, videoWidth);
        intent.putExtra(FullScreenVideoActivity.EXTRA_HEIGHT, videoHeight);
        intent.putExtra(FullScreenVideoActivity.EXTRA_TRACKING, tracking);
        intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_LENGTH, videoDuration);

        context.startActivity(intent);
    }

    void showPaywall()
    {
        VipManager.openPaygateForType(context, 2);
    }

    private void sendCellClickTracking(ViewedContent viewedContent)
    {
        Tracking tracking = viewedContent.getContent().getTracking();
        // Replaces %%ROOM_ID%% in the content's cell-click URLs with the current room name and
        // fires the resulting pings.
        Requests.sendTrackingPing(new TrackingBuilder()
                .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                .prepareTrackingUrls(tracking.getCellClick()));
    }
}
