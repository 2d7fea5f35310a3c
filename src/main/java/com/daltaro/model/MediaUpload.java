/*
 * A mutable record of one media upload, built up through setters. It holds the content's name,
 * description and data, its source, and editing choices such as filter, text tool, trim and crop.
 * It also holds the parent sequence and node, access tokens, and the remote id, size and URL.
 * String constants give the known mediaSource and textToolType values, but the setters store any
 * string without checking it. Every field starts null, false or 0, except shouldUploadFile, which
 * starts true.
 */
package com.daltaro.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class MediaUpload extends Entity {

    private static final long serialVersionUID = -2113254004320528442L;
    private String name;
    private String description;
    private String mediaData;
    private String mediaSource;
    private String textToolType;
    private String filterName;
    private String parentSequenceId;
    private String parentNodeId;

    private String facebookAccessToken;
    private String twitterAccessToken;
    private String twitterAccessSecret;

    private Date expiresAt;
    private Playback playback;
    private Speed speed;
    private SubCategory subCategory;
    /**
     * Edit flags default to false, so an upload that never calls setIsGifStyle, setDidCrop or
     * setDidTrim reports no edits.
     */
    private boolean isGifStyle = false;
    private boolean didCrop = false;
    private boolean didTrim = false;
    private String streamId;
    private String remoteId;
    /**
     * Remote width and height stay 0 until set; nothing here derives them from mediaData.
     */
    private int remoteWidth;
    private int remoteHeight;
    /**
     * The one flag that defaults to true; only setShouldUploadFile(false) turns it off.
     */
    private boolean shouldUploadFile = true;
    private String remoteUrl;
    private String uuid;
    /**
     * Exposed through getParentUser and setParentUser, so bean-style tools see a property named
     * parentUser, not user.
     */
    private com.daltaro.model.festival.User user;

    /**
     * Values to pass to setMediaSource. The setter does not compare against them, so "Camera" with
     * a capital letter is stored unchanged.
     */
    public static final String MEDIA_SOURCE_CAMERA = "camera";
    public static final String MEDIA_SOURCE_LIBRARY = "library";
    public static final String MEDIA_SOURCE_SEARCH = "search";

    public static final String MEDIA_TEXT_TOOL_TYPE_MEME = "meme";
    public static final String MEDIA_TEXT_TOOL_TYPE_QUOTE = "quote";

    /**
     * Both annotations have SOURCE retention and no members, so the compiler discards them and
     * they add no runtime check to the string setters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface mediaTextToolType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaUploadSource {
    }

    /**
     * A new MediaUpload holds a null playback, neither loop nor once, until setPlayback is called.
     */
    public enum Playback {
        /*
         * NOTE:
         * DO NOT RENAME THESE VALUES OR THE USE OF THE CLASS WILL BREAK
         */
        loop, once
    }

    public com.daltaro.model.festival.User getParentUser() {
        return user;
    }

    public void setParentUser(final com.daltaro.model.festival.User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getMediaData() {
        return mediaData;
    }

    public void setMediaData(final String mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Returns and stores the Date object itself, so changing it through a caller's reference also
     * changes this upload's expiry.
     */
    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(final Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Playback getPlayback() {
        return playback;
    }

    public void setPlayback(final Playback playback) {
        this.playback = playback;
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(final Speed speed) {
        this.speed = speed;
    }

    public SubCategory getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
    }

    public String getParentSequenceId() {
        return parentSequenceId;
    }

    public void setParentSequenceId(String parentSequenceId) {
        this.parentSequenceId = parentSequenceId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public void setTwitterAccessToken(String twitterAccessToken) {
        this.twitterAccessToken = twitterAccessToken;
    }

    public String getTwitterAccessSecret() {
        return twitterAccessSecret;
    }

    public void setTwitterAccessSecret(String twitterAccessSecret) {
        this.twitterAccessSecret = twitterAccessSecret;
    }

    /**
     * Named getIsGifStyle, so bean introspection reports the property as isGifStyle.
     */
    public boolean getIsGifStyle() {
        return isGifStyle;
    }

    public void setIsGifStyle(boolean is_gif_style) {
        this.isGifStyle = is_gif_style;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getTextToolType() {
        return textToolType;
    }

    public void setTextToolType(String textToolType) {
        this.textToolType = textToolType;
    }

    public boolean getDidTrim() {
        return didTrim;
    }

    public void setDidTrim(boolean didTrim) {
        this.didTrim = didTrim;
    }

    public boolean getDidCrop() {
        return didCrop;
    }

    public void setDidCrop(boolean didCrop) {
        this.didCrop = didCrop;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(final String streamId) {
        this.streamId = streamId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(final String remoteId) {
        this.remoteId = remoteId;
    }

    public int getRemoteWidth() {
        return remoteWidth;
    }

    public void setRemoteWidth(final int remoteWidth) {
        this.remoteWidth = remoteWidth;
    }

    public int getRemoteHeight() {
        return remoteHeight;
    }

    public void setRemoteHeight(final int remoteHeight) {
        this.remoteHeight = remoteHeight;
    }

    public boolean getShouldUploadFile() {
        return shouldUploadFile;
    }

    public void setShouldUploadFile(final boolean shouldUploadFile) {
        this.shouldUploadFile = shouldUploadFile;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(final String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * Nothing here generates a uuid; it stays null until setUuid.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Booleans are quoted like strings, as in didTrim='false', and the GIF flag appears under
        // the label is_gif_style. The text ends at remoteId, so remote size, URL, uuid, upload
        // flag and parent user are not shown.
        return "MediaUpload{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", mediaData='" + mediaData + '\'' +
                ", mediaSource='" + mediaSource + '\'' +
                ", textToolType='" + textToolType + '\'' +
                ", filterName='" + filterName + '\'' +
                ", didTrim='" + didTrim + '\'' +
                ", didCrop='" + didCrop + '\'' +
                ", expiresAt=" + expiresAt +
                ", playback=" + playback +
                ", speed=" + speed +
                ", subCategory=" + subCategory +
                ", parentSequenceId='" + parentSequenceId + '\'' +
                ", parentNodeId='" + parentNodeId + '\'' +
                ", facebookAccessToken='" + facebookAccessToken + '\'' +
                ", twitterAccessToken='" + twitterAccessToken + '\'' +
                ", twitterAccessSecret='" + twitterAccessSecret + '\'' +
                ", is_gif_style='" + isGifStyle + '\'' +
                ", streamId='" + streamId + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}';
    }
}
