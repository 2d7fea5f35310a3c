/*
 * Bundles what a stage needs to show one piece of media: its type, URL, preview image, caption and
 * duration, plus either a stage URL or a map of user tags. Every constructor funnels into the
 * five-argument one, so duration is always set explicitly. The two extra fields stay null unless
 * their own constructor fills them, and only url can change after construction.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

import java.util.Map;

public class StageMedia extends Entity
{
    private static final long serialVersionUID = 4881134490781206967L;

    /**
     * Sentinel duration meaning the media has no meaningful length; the String and Map
     * constructors always use it.
     */
    public static final long DURATION_NOT_IMPORTANT = -1;

    private String captionText;

    private String mediaPreviewUrl;

    private int stageType;

    private long duration = DURATION_NOT_IMPORTANT;

    private String stageUrl;

    private String url;

    private Map<String, String> userTags;

    /**
     * Media data passed to the stage.
     *
     * @param stageType       The type of the stage.
     * @param url             The URL to be displayed.
     * @param mediaPreviewUrl The preview image of the media.
     * @param captionText     Caption that should be displayed with the media.
     * @param duration        Duration of the media, or {@link #DURATION_NOT_IMPORTANT}.
     */
    public StageMedia(int stageType, String url, String mediaPreviewUrl, String captionText, long duration)
    {
        this.stageType = stageType;
        this.url = url;
        this.mediaPreviewUrl = mediaPreviewUrl;
        this.captionText = captionText;
        this.duration = duration;
    }

    /**
     * Sets duration to DURATION_NOT_IMPORTANT and leaves userTags null. A literal null as the
     * fifth argument matches both this and the Map overload, so such a call will not compile
     * without a cast.
     */
    public StageMedia(int stageType, String url, String mediaPreviewUrl, String captionText, String stageUrl)
    {
        this(stageType, url, mediaPreviewUrl, captionText, DURATION_NOT_IMPORTANT);
        this.stageUrl = stageUrl;
    }

    /**
     * Sets duration to DURATION_NOT_IMPORTANT and leaves stageUrl null; the map reference is
     * stored as given, not copied.
     */
    public StageMedia(int stageType, String url, String mediaPreviewUrl, String captionText, Map<String, String>
            userTags)
    {
        this(stageType, url, mediaPreviewUrl, captionText, DURATION_NOT_IMPORTANT);
        this.userTags = userTags;
    }

    public String getCaptionText()
    {
        return captionText;
    }

    public String getMediaPreviewUrl()
    {
        return mediaPreviewUrl;
    }

    public int getStageType()
    {
        return stageType;
    }

    public String getStageUrl()
    {
        return stageUrl;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Map<String, String> getUserTags()
    {
        return userTags;
    }

    @Override
    public String toString()
    {
        return "StageMedia{" +
                "captionText='" + captionText + '\'' +
                ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
                ", stageType=" + stageType +
                ", duration=" + duration +
                ", stageUrl='" + stageUrl + '\'' +
                ", url='" + url + '\'' +
                ", userTags=" + userTags +
                '}';
    }
}
