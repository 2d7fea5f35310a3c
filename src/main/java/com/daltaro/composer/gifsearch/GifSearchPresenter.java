/*
 * Turns a chosen GifImage into a post. downloadGif queues the gif's mp4 into the cache and asks
 * the view to register a receiver. When a download-complete broadcast arrives, the receiver posts
 * the file through a forum content request, and also through the chat builder when the view is
 * tagged livechat_giphy, then closes the composer plugins. filePath is the state shared between
 * these steps: the download sets it and the receiver reads and clears it. The composer view must
 * be set before a broadcast arrives.
 */
package com.daltaro.composer.gifsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaro.AppUtils;
import com.daltaro.composer.ChatMessageBuilder;
import com.daltaro.composer.ComposerPresenter;
import com.daltaro.composer.ComposerView;
import com.daltaro.fragments.ForumContentRequestFactory;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.video.VideoDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class GifSearchPresenter
{
    GifSearchView view;
    /**
     * Cache path of the pending download. It is cleared after a send, and stays null if the
     * downloader returned no path.
     */
    String filePath;
    private String roomId;
    private OptimistPostCallback optimistPostCallback;
    private ComposerView composerView;

    public GifSearchPresenter(GifSearchView view)
    {
        this.view = view;
        Component.fetchAndTrackComponent(view.getClass());
    }

    public void setComposerView(ComposerView composerView)
    {
        this.composerView = composerView;
    }

    public void setOptimistPostCallback(OptimistPostCallback optimistPostCallback)
    {
        this.optimistPostCallback = optimistPostCallback;
    }

    /**
     * Only one download is tracked: a second call overwrites filePath, and the re-registered
     * receiver sends whatever file sits at that path. On IOException no receiver is registered and
     * filePath keeps its previous value.
     */
    public void downloadGif(final GifImage gifImage, VideoDownloader videoDownloader)
    {
        final MediaUpload mediaUpload = new MediaUpload();
        populateUpload(gifImage, mediaUpload);
        try
        {
            filePath = videoDownloader.downloadToCache(mediaUpload.getRemoteUrl(), false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        if (filePath != null)
        {
            view.registerDownloadReceiver(mediaUpload, gifImage);
        }
    }

    /**
     * Marks the upload as gif-style with no file upload, copying the remote id, url and size from
     * the gif.
     */
    void populateUpload(GifImage gifImage, MediaUpload mediaUpload)
    {
        mediaUpload.setRemoteUrl(gifImage.getMp4Url());
        mediaUpload.setIsGifStyle(true);
        mediaUpload.setShouldUploadFile(false);
        mediaUpload.setRemoteId(gifImage.getRemoteId());
        mediaUpload.setRemoteWidth(gifImage.getWidth());
        mediaUpload.setRemoteHeight(gifImage.getHeight());
    }

    /**
     * A livechat_giphy view also posts to live chat, using the remote url and the gif mime type.
     * The forum request is sent in every case, so such a gif goes out both ways.
     */
    public void sendGif(File file, String remoteId, String remoteUrl, GifImage gifImage)
    {

        if("livechat_giphy".equals(view.getTag()))
        {
            UserLogin userLogin = Model.getInstance().getUserLogin();
            new ChatMessageBuilder().setFile(file).setUserLogin(userLogin).setUrl(remoteUrl).setMimeType("gif").send(view.getActivity());
        }

        ForumContentRequestFactory forumContentRequestFactory = new ForumContentRequestFactory();
        forumContentRequestFactory.setRoomId(roomId)
                .setOptimistPostCallback(optimistPostCallback)
                .setHeight(gifImage.getHeight())
                .setWidth(gifImage.getWidth())
                .setFile(file)
                .setRemoteId(remoteId)
                .setRemoteURL(remoteUrl)
                .setUploadType(3)
                .setNetworkResources(ComponentFacade.getNetworkResources())
                .sendForumContentEvent(view.getActivity());

        composerView.tryCloseComposerPlugins();
    }

    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    /**
     * Sends cancel tracking for this room on every detach, whether or not a gif was sent.
     */
    public void onDetach()
    {
        ComposerPresenter.sendGifCancelTracking(roomId);
    }

    /**
     * Requires filePath to be set; new File(null) throws a NullPointerException.
     */
    public File getDownloadedFile()
    {
        return new File(filePath);
    }

    /**
     * Holds the presenter weakly, so a pending broadcast does not keep the presenter and its view
     * alive.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver
    {
        private WeakReference<GifSearchPresenter> presenterRef;
        private String remoteId;
        private String remoteUrl;
        private GifImage gifImage;

        public DownloadCompleteReceiver(GifSearchPresenter presenter, String remoteId, String remoteUrl, GifImage gifImage)
        {
            presenterRef = new WeakReference<GifSearchPresenter>(presenter);
            this.remoteId = remoteId;
            this.remoteUrl = remoteUrl;
            this.gifImage = gifImage;

        }

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Returns early when the presenter has been collected or no path is pending, for
            // example after an earlier send cleared it.
            final GifSearchPresenter presenter = presenterRef.get();
            if (presenter == null || AppUtils.isEmpty(presenter.filePath))
            {
                return;
            }
            // Unregisters before checking the file. If the file is missing, nothing is sent and no
            // later broadcast will reach this receiver.
            presenter.view.unregisterDownloadReceiver();
            final File file = presenter.getDownloadedFile();
            if (file.exists())
            {
                presenter.sendGif(file, remoteId, remoteUrl, gifImage);
                // Clearing the path after sending makes any later call find nothing pending and
                // return early.
                presenter.filePath = null;
            }
        }
    }
}
