/*
 * Builds a ViewedContent for a post that is shown locally before the server confirms it, from
 * values given through chained setters. build() chooses one kind of content in priority order: a
 * file (an image by suffix, or an mp4 as a gif or a video), otherwise a sticker, otherwise text
 * from the message. setCommonFields then marks the content optimistic, adds the room, the retry
 * handler, the creator and the app id, and wraps it with the logged-in user as author. The setters
 * store state on the instance, so one instance describes one post.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;

import com.daltaro.UserPreferences;
import com.daltaro.model.Image;
import com.daltaro.model.Model;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Sticker;
import com.daltaro.model.festival.Text;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptimisticViewedContentFactory {
    public static final long OPTIMISTIC_POST_TIME = 30000L; // Release time given to optimistic posts.
    private final static String FILE_SCHEME = "file://";
    private static final String CACHE = "cache"; // Name of the folder that holds a cached video file.
    private static final String MP4 = "mp4";
    private static final String PNG = "png";
    private static final String MEDIA = "media";
    private static final String NONE = "none";
    private static final String POST = "post";
    private static final String PUBLIC = "public";
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";
    /**
     * Size for the image asset and the video preview; a sticker uses its own size instead.
     */
    private int width;
    private int height;
    /**
     * When set, used as the video or gif source in place of the local file path.
     */
    private String remoteUrl;
    /**
     * Used only in the video preview built by getVideoOptimisticPreview.
     */
    private Bitmap fileBitmap;
    private File file;
    /**
     * Text body for text posts and the title for every kind of post.
     */
    private String message;
    private ForumContentRetry retryMethod;
    private String roomId;
    private Sticker sticker;

    public OptimisticViewedContentFactory setRetryMethod(ForumContentRetry retryMethod) {
        this.retryMethod = retryMethod;
        return this;
    }

    public OptimisticViewedContentFactory setFile(File file) {
        this.file = file;
        return this;
    }

    public OptimisticViewedContentFactory setMessage(String message) {
        this.message = message;
        return this;
    }

    public OptimisticViewedContentFactory setWidth(int width) {
        this.width = width;
        return this;
    }

    public OptimisticViewedContentFactory setHeight(int height) {
        this.height = height;
        return this;
    }

    public OptimisticViewedContentFactory setBitmap(Bitmap fileBitmap) {
        this.fileBitmap = fileBitmap;
        return this;
    }

    public OptimisticViewedContentFactory setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        return this;
    }

    public OptimisticViewedContentFactory setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public OptimisticViewedContentFactory setSticker(Sticker sticker) {
        this.sticker = sticker;
        return this;
    }

    public ViewedContent build() {
        Content.Builder contentBuilder = new Content.Builder();
        if (file != null) {
            // The file URI form is used for asset URLs and for the splits below, while the suffix
            // test uses the plain lowercased path.
            final String filePath = FILE_SCHEME + file.getAbsolutePath();
            // The suffix test ignores case and is done without a dot, so "x.PNG" passes the image
            // test.
            final String lowerPath = file.toString().toLowerCase(Locale.ROOT);
            if (lowerPath.endsWith(JPG) || lowerPath.endsWith(JPEG) || lowerPath.endsWith(PNG)) { // We posted an image.
                Image image = new Image();
                image.setData(filePath);
                image.setType(POST);

                Preview preview = new Preview();
                preview.setType(MEDIA);

                Media media = new Media();


                List<Asset> assets = new ArrayList<>();
                final Asset asset = new Asset();
                asset.setHeight(height);
                asset.setWidth(width);
                asset.setImageUrl(filePath);
                final String[] typeSplit = filePath.split("\\.");
                asset.setType(typeSplit[typeSplit.length - 1]);
                assets.add(asset);
                media.setAssets(assets);
                preview.setMedia(media);
                contentBuilder.preview(preview);

                contentBuilder.image(image).type("image");
            } // An mp4 video file.
            else if (filePath.endsWith(MP4)) {
                final String[] splitURL = filePath.split("/");
                String parentFolder = splitURL[splitURL.length - 2];
                if (parentFolder.equalsIgnoreCase(CACHE)) // A video from the cache folder is posted as a gif.
                {
                    Video video = new Video();
                    video.setType("remote_assets");
                    List<RemoteAsset> remoteAssets = new ArrayList<>();
                    RemoteAsset remoteAsset = new RemoteAsset();

                    String url;
                    // The same URL serves as both the external id and the external source URL.
                    if (remoteUrl == null) {
                        url = filePath;
                    } else {
                        url = remoteUrl;
                    }

                    remoteAsset.setExternalId(url);
                    remoteAsset.setSource("optimistic");
                    remoteAsset.setExternalSourceUrl(url);
                    remoteAssets.add(remoteAsset);
                    video.setRemoteAssets(remoteAssets);
                    video.setRemix(false);
                    contentBuilder.preview(getVideoOptimisticPreview()).gif(video)
                            .type("gif");
                } else // Any other video file is posted as a video.
                {
                    Video video = new Video();
                    video.setType("remote_assets");
                    List<VideoAsset> assets = new ArrayList<>();

                    VideoAsset asset = new VideoAsset();

                    // Same rule as the gif branch: the remote URL wins over the local path.
                    String data = remoteUrl != null ? remoteUrl : filePath;

                    asset.setData(data);
                    asset.setHeight(height);
                    asset.setWidth(width);
                    assets.add(asset);
                    video.setVideoAssets(assets);
                    video.setRemix(false);
                    contentBuilder.preview(getVideoOptimisticPreview()).video(video)
                            .type("video");
                }
            }
        } else if (sticker != null) { // We post a sticker
            Preview preview = new Preview();
            preview.setType(MEDIA);

            Media media = new Media();
            List<Asset> assets = new ArrayList<>();
            final Asset asset = new Asset();
            asset.setHeight(sticker.getHeight());
            asset.setWidth(sticker.getWidth());
            asset.setImageUrl(sticker.getUrl());
            asset.setType("gif");
            assets.add(asset);
            media.setAssets(assets);
            preview.setMedia(media);
            contentBuilder.preview(preview).sticker(sticker).type("sticker");
        } else // we use some text.
        {
            // The message fills both the text body and the text preview.
            Text text = new Text();
            text.setData(message);
            Preview preview = new Preview();
            preview.setType("text");
            preview.setText(text);
            contentBuilder.preview(preview).type("text").text(text);
        }

        return setCommonFields(contentBuilder);
    }

    private Preview getVideoOptimisticPreview() {
        // The preview holds the local bitmap and the set size instead of any remote media.
        return new Preview.Builder().type("optimistic").optimisticPostBitmap(fileBitmap)
                .optimisticHeight(height).optimisticWidth(width).buildWithoutValidation();
    }

    /**
     * Create the fields that are common across all ViewedContent that is being posted.
     *
     * @param contentBuilder the builder for the content we are creating.
     *
     * @return the final viewed content that we post.
     */
    private ViewedContent setCommonFields(final Content.Builder contentBuilder) {

        // Applied to every kind of post: the optimistic flag, room, retry handler, moderation
        // "none", the fixed release time and the message as title.
        contentBuilder.isOptimistic(true).roomId(roomId).forumContentRetry(retryMethod)
                .moderated(NONE).isVip(false)
                .releasedAt(OptimisticViewedContentFactory.OPTIMISTIC_POST_TIME)
                .title(message).tracking(new Tracking());
        // If reading the login id throws a NumberFormatException or NullPointerException, the
        // creator falls back to "-200".
        try {
            contentBuilder.createdBy(Model.getInstance().getUserLogin().getId());
        } catch (NumberFormatException | NullPointerException e) {
            contentBuilder.createdBy("-200");
        }
        contentBuilder.isUgc(true)
                .shareUrl("")
                .id("")
                .repost(false)
                .appId(UserPreferences.getInstance().getAppId())
                .status(PUBLIC);

        // The author is the logged-in user object, read from the model again here.
        ViewedContent.Builder viewedContentBuilder = new ViewedContent.Builder();
        viewedContentBuilder.content(contentBuilder.build()).author(
                Model.getInstance().getUserLogin());
        return viewedContentBuilder.build();
    }
}
