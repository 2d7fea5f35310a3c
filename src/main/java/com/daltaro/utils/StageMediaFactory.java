/*
 * Builds a StageMedia from a Content by its type string, returning null when the type is null,
 * sticker or unknown. Non-text types first take the asset DisplayUtils picks for width 640 and use
 * its image URL as the thumbnail, and any content text is passed along. Video and gif content go
 * through createVideoMedia, which reads the first remote or video asset.
 */
package com.daltaro.utils;

import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;

import java.util.Map;

public class StageMediaFactory
{
    public static StageMedia createStageMedia(Content content)
    {
        StageMedia stageMedia = null;

        String type = content.getType();

        if (type != null)
        {
            Asset asset = null;

            if (!"text".equals(type))
            {
                asset = DisplayUtils.getAssetForWidth640(FestivalComponentFacade.getAssets(content));
            }

            String text = null;

            if (content.getText() != null)
                text = content.getText().getData();

            String imageUrl = null;

            if (asset != null)
            {
                imageUrl = asset.getImageUrl();
            }

            switch (type)
            {
                case "image":
                    String imageData = FestivalComponentFacade.getImageData(content);
                    // Each case passes its own fixed kind number as StageMedia's first argument.
                    stageMedia = new StageMedia(3, imageData, imageUrl, text, StageMedia.DURATION_NOT_IMPORTANT);
                    break;
                case "video":
                    stageMedia = createVideoMedia(content.getVideo(), 0, imageUrl);
                    break;
                case "gif":
                    stageMedia = createVideoMedia(content.getGif(), 1, imageUrl);
                    break;
                case "link":
                    // A link uses the thumbnail URL twice and passes the link's data as the
                    // display URL; getLink() must be non-null here.
                    String providerDisplayUrl = content.getLink().getData();
                    stageMedia = new StageMedia(5, imageUrl, imageUrl, text, providerDisplayUrl);
                    break;
                case "text":
                    // Text content carries no asset or URL, only the text and the user tag map.
                    Map<String, String> userTags = content.getUserTags();
                    stageMedia = new StageMedia(4, null, null, text, userTags);
                    break;
                case "sticker":
                    break;
            }
        }

        return stageMedia;
    }

    /**
     * Returns null when the video type is neither remote_assets nor video_assets, when the first
     * asset is missing, or when a remote asset's source is neither giphy nor youtube.
     */
    private static StageMedia createVideoMedia(Video video, int mediaType, String thumbnail)
    {
        StageMedia stageMedia = null;
        final String SOURCE_YOUTUBE = "youtube";
        final String SOURCE_GIPHY = "giphy";

        switch (video.getType())
        {
            case "remote_assets":
                RemoteAsset remoteAsset = video.getFirstRemoteAsset();
                if (remoteAsset != null)
                {
                    int source = -1;
                    switch (remoteAsset.getSource())
                    {
                        case SOURCE_GIPHY:
                            source = 0;
                            break;
                        case SOURCE_YOUTUBE:
                            source = 1;
                            break;
                    }
                    final long INVALID_DURATION = -1L;
                    // Giphy keeps the caller's media type and an invalid duration of -1; YouTube
                    // always uses kind 2 with the external id and the duration scaled by 1000,
                    // e.g. 12 becomes 12000.
                    switch (source)
                    {
                        case 0:
                            stageMedia = new StageMedia(mediaType, remoteAsset.getExternalSourceUrl(), thumbnail, null
                                    , INVALID_DURATION);
                            break;
                        case 1:
                            stageMedia = new StageMedia(2, remoteAsset.getExternalId(),
                                    thumbnail, null, remoteAsset.getDuration() * 1000L);
                            break;
                    }
                }
                break;
            case "video_assets":
                VideoAsset videoAsset = video.getFirstVideoAsset();
                if (videoAsset != null)
                {
                    String url = videoAsset.getData();
                    // Gif, media type 1, ignores the asset's duration; video scales it by 1000,
                    // e.g. 45 becomes 45000.
                    long duration = (1 == mediaType) ? StageMedia.DURATION_NOT_IMPORTANT : videoAsset.getDuration() * 1000L;
                    stageMedia = new StageMedia(mediaType, url, thumbnail, null, duration);
                }
                break;
        }

        return stageMedia;
    }

}
