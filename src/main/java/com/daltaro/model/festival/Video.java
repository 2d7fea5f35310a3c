/*
 * Holds a video's type, a remix flag and two asset lists, video assets and remote assets, each
 * read from its JSON key. getDuration uses the type to choose which list to read. A type equal to
 * remote_assets reads the first remote asset, and any other type, null included, reads the first
 * video asset. A null or empty list yields a duration of 0.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Video extends Entity {

    private static final long serialVersionUID = 7512030105012264477L;

    public static final String ASSETS_VIDEO = "video_assets";

    public static final String ASSETS_REMOTE = "remote_assets";

    /**
     * Marked as a class invariant; getDuration's choice of asset list depends entirely on this
     * value.
     */
    @ClassInvariant
    String type;

    @JsonProperty("is_remix")
    boolean isRemix;

    @JsonProperty("video_assets")
    private List<VideoAsset> videoAssets;

    @JsonProperty("remote_assets")
    List<RemoteAsset> remoteAssets;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isRemix() {
        return isRemix;
    }

    public void setRemix(boolean remix) {
        isRemix = remix;
    }

    public List<VideoAsset> getVideoAssets() {
        return videoAssets;
    }

    public void setVideoAssets(List<VideoAsset> videoAssets) {
        this.videoAssets = videoAssets;
    }

    public List<RemoteAsset> getRemoteAssets() {
        return remoteAssets;
    }

    /**
     * Checks null and empty inline, while getFirstVideoAsset does the same through
     * AppUtils.isEmpty; either returns null instead of throwing on a missing list.
     */
    public RemoteAsset getFirstRemoteAsset() {
        return (remoteAssets == null || remoteAssets.isEmpty()) ? null : remoteAssets.get(0);
    }

    public VideoAsset getFirstVideoAsset() {
        return AppUtils.isEmpty(videoAssets) ? null : videoAssets.get(0);
    }

    public void setRemoteAssets(List<RemoteAsset> remoteAssets) {
        this.remoteAssets = remoteAssets;
    }

    /**
     * Example: type "remote_assets" with a first remote asset of duration 30 returns 30, while
     * type "video_assets" with an empty video list returns 0.
     */
    public long getDuration() {
        long duration = 0;

        // The constant is the receiver, so a null type does not throw and falls into the
        // video-asset branch.
        if (ASSETS_REMOTE.equals(getType())) {
            if (getFirstRemoteAsset() != null) {
                duration = getFirstRemoteAsset().getDuration();
            }
        } else {
            if (getFirstVideoAsset() != null) {
                duration = getFirstVideoAsset().getDuration();
            }
        }

        return duration;
    }

    @Override
    public String toString() {
        return "Video{" +
                "type='" + type + '\'' +
                ", isRemix=" + isRemix +
                ", videoAssets=" + videoAssets +
                ", remoteAssets=" + remoteAssets +
                '}';
    }

    /**
     * SOURCE retention means the marker is dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAssetType {
    }
}
