/*
 * Builds a multipart POST that uploads one composed media item and returns the new sequence id.
 * The constructor expands the upload URL template with the current time, a room id and, when
 * present, the upload's uuid. It keeps the full URL for prepareUrlString and passes only its path
 * to setRequestUri. It then attaches a MultipartSerializer holding an optional file part and the
 * form fields from getPostData. getPostData reads every value from mMediaUpload, so it must run
 * after that field is set. processData turns the parsed response map into the sequence_id string.
 */
package com.daltaro.net;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.model.MediaUpload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class ComposerMediaUploadRequest extends MultipartPost<String> {

    /**
     * Expanded upload URL. prepareUrlString returns it whole, while setRequestUri gets only its
     * path.
     */
    private String mUri = "";
    private MediaUpload mMediaUpload;

    /**
     * Source-only marker that limits room id arguments to MAIN, the room used when the caller
     * passes an empty room id.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ MAIN })
    public @interface COMPOSER_MEDIA_UPLOAD {}
    private static final String MAIN = "main";

    /**
     * Multipart field names. All but UPLOAD_MEDIA_DATA name form fields from getPostData, which
     * adds a key only when the upload has a value for it.
     */
    private static final String UPLOAD_NAME = "name";
    private static final String UPLOAD_DESCRIPTION = "description";
    private static final String UPLOAD_EXPIRES_AT = "expires_at";
    private static final String UPLOAD_PLAYBACK = "playback";
    private static final String UPLOAD_SPEED = "speed";
    private static final String UPLOAD_PARENT_SEQ_ID = "parent_sequence_id";
    private static final String UPLOAD_PARENT_NODE_ID = "parent_node_id";
    private static final String UPLOAD_SUBCATEGORY = "subcategory";
    private static final String UPLOAD_STREAM_ID = "stream_id";
    private static final String UPLOAD_FB_ACCESS_TOKEN = "facebook_access_token";
    private static final String UPLOAD_TWITTER_ACCESS_TOKEN = "twitter_access_token";
    private static final String UPLOAD_TWITTER_ACCESS_SECRET = "twitter_access_secret";
    private static final String UPLOAD_MEDIA_DATA = "media_data";
    private static final String UPLOAD_IS_GIF_STYLE = "is_gif_style";
    private static final String UPLOAD_MEDIA_SOURCE = "source";
    private static final String UPLOAD_FILTER_NAME = "filter_name";
    private static final String UPLOAD_DID_CROP = "did_crop";
    private static final String UPLOAD_DID_TRIM = "did_trim";
    private static final String UPLOAD_TEXT_TOOL_TYPE = "text_tool_type";
    private static final String UPLOAD_REMOTE_ID = "remote_id";
    private static final String UPLOAD_REMOTE_SOURCE = "remote_source";
    private static final String UPLOAD_REMOTE_WIDTH = "remote_width";
    private static final String UPLOAD_REMOTE_HEIGHT = "remote_height";

    public ComposerMediaUploadRequest(@NonNull MediaUpload upload, @NonNull String uri, @NonNull String roomId) {
        super(Map.class);

        try {
            // An empty room id falls back to MAIN, so the room macro still gets a value.
            roomId = AppUtils.isEmpty(roomId) ? MAIN : roomId;
            // The time is read once here, so the URL carries the moment the request was built, not
            // the moment it is sent.
            UriParser uriParser = new UriParser(uri).timeCurrent(System.currentTimeMillis()).roomId(roomId);
            // The uuid is added only when it is non-empty; otherwise the parser is used unchanged.
            // parseDeclaredMacros produces the final URL string either way.
            mUri = (AppUtils.isEmpty(upload.getUuid()) ? uriParser : uriParser.creatorAnswerId(upload.getUuid()))
                    .parseDeclaredMacros();
            mMediaUpload = upload;
            // new URL throws MalformedURLException for a string it cannot parse, and that skips
            // all of the serializer setup below.
            setRequestUri(new URL(mUri).getPath());
            // The serializer is registered before it is filled; both calls below act on this same
            // instance.
            MultipartSerializer multipartSerializer = new MultipartSerializer();
            setMultipartSerializer(multipartSerializer);
            // The media file goes as the media_data part only when the upload asks for it;
            // otherwise only form fields are sent.
            if (upload.getShouldUploadFile()) {
                Map<String, String> uploadFiles = new HashMap<String, String>();
                uploadFiles.put(UPLOAD_MEDIA_DATA, mMediaUpload.getMediaData());
                multipartSerializer.setUploadFiles(uploadFiles);
            }
            multipartSerializer.setPostData(getPostData());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each set field of the upload into a string map. Text fields are skipped when empty
     * and object fields when null. The three boolean flags are sent as "true" only when set and
     * are left out otherwise, never sent as "false".
     */
    private Map<String, String> getPostData() {
        final Map<String, String> postData = new HashMap<String, String>();
        if (!AppUtils.isEmpty(mMediaUpload.getName())) {
            postData.put(UPLOAD_NAME, mMediaUpload.getName());
        }
        if (!AppUtils.isEmpty(mMediaUpload.getDescription())) {
            postData.put(UPLOAD_DESCRIPTION, mMediaUpload.getDescription());
        }
        if (mMediaUpload.getExpiresAt() != null) {
            postData.put(UPLOAD_EXPIRES_AT, mMediaUpload.getExpiresAt().toString());
        }
        if (mMediaUpload.getPlayback() != null) {
            postData.put(UPLOAD_PLAYBACK, mMediaUpload.getPlayback().toString());
        }
        if (mMediaUpload.getSpeed() != null) {
            // Speed is sent as its getValue() string, unlike the neighbouring fields, which use
            // toString().
            postData.put(UPLOAD_SPEED, mMediaUpload.getSpeed().getValue());
        }
        if (mMediaUpload.getParentSequenceId() != null) {
            postData.put(UPLOAD_PARENT_SEQ_ID, mMediaUpload.getParentSequenceId());
        }
        if (mMediaUpload.getParentNodeId() != null) {
            postData.put(UPLOAD_PARENT_NODE_ID, mMediaUpload.getParentNodeId());
        }
        if (mMediaUpload.getSubCategory() != null) {
            postData.put(UPLOAD_SUBCATEGORY, mMediaUpload.getSubCategory().toString());
        }
        if (mMediaUpload.getStreamId() != null) {
            postData.put(UPLOAD_STREAM_ID, mMediaUpload.getStreamId());
        }
        if (mMediaUpload.getFacebookAccessToken() != null) {
            postData.put(UPLOAD_FB_ACCESS_TOKEN, mMediaUpload.getFacebookAccessToken());
        }
        if (mMediaUpload.getTwitterAccessToken() != null) {
            postData.put(UPLOAD_TWITTER_ACCESS_TOKEN, mMediaUpload.getTwitterAccessToken());
        }
        if (mMediaUpload.getTwitterAccessSecret() != null) {
            postData.put(UPLOAD_TWITTER_ACCESS_SECRET, mMediaUpload.getTwitterAccessSecret());
        }
        if (mMediaUpload.getIsGifStyle()) {
            postData.put(UPLOAD_IS_GIF_STYLE, "true");
        }
        if (mMediaUpload.getMediaSource() != null && !mMediaUpload.getMediaSource().isEmpty()) {
            postData.put(UPLOAD_MEDIA_SOURCE, mMediaUpload.getMediaSource());
        }
        if (mMediaUpload.getDidCrop()) {
            postData.put(UPLOAD_DID_CROP, "true");
        }
        if (mMediaUpload.getDidTrim()) {
            postData.put(UPLOAD_DID_TRIM, "true");
        }
        if (mMediaUpload.getFilterName() != null && !mMediaUpload.getFilterName().isEmpty()) {
            postData.put(UPLOAD_FILTER_NAME, mMediaUpload.getFilterName());
        }
        if (mMediaUpload.getTextToolType() != null && !mMediaUpload.getTextToolType().isEmpty()) {
            postData.put(UPLOAD_TEXT_TOOL_TYPE, mMediaUpload.getTextToolType());
        }
        // A remote id brings four fields at once: height, width, id and a fixed remote source
        // string. Height and width are sent whatever their value, through String.valueOf.
        if (mMediaUpload.getRemoteId() != null) {
            postData.put(UPLOAD_REMOTE_HEIGHT, String.valueOf(mMediaUpload.getRemoteHeight()));
            postData.put(UPLOAD_REMOTE_WIDTH, String.valueOf(mMediaUpload.getRemoteWidth()));
            postData.put(UPLOAD_REMOTE_ID, mMediaUpload.getRemoteId());
            postData.put(UPLOAD_REMOTE_SOURCE, "giphy");
        }

        return postData;
    }

    @Override
    protected String prepareUrlString() {
        return mUri;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String processData(String data) throws ParseError{
        // The base class parses the body into a map, since Map.class was given to super. The
        // result is the sequence_id value, or an empty string when that key is absent.
        final Map<String, String> dataMap = (Map<String, String>) super.processData(data);
        if(dataMap.containsKey("sequence_id")) {
            return dataMap.get("sequence_id");
        }
        return "";
    }
}
