/*
 * Uploads a media item as a multipart POST to a fixed path and returns the sequence id found in
 * the response. The constructor adds the file part only when the MediaUpload asks for it, then
 * adds text fields for whichever of its properties are set. processData parses the response into a
 * map and picks out the sequence id, or returns an empty string when the id is absent.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.model.MediaUpload;

import java.util.HashMap;
import java.util.Map;

class MediaUploadRequest extends MultipartPost<String> {
  /**
   * Form field for the file part. Its map value is the local path from getMediaData(), which
   * MultipartSerializer opens as a File.
   */
  private static final String UPLOAD_FIELD = "media_data";
  private static final String URI = "/api/mediaupload/create";

  private MediaUpload mMediaUpload;

  public MediaUploadRequest(MediaUpload mediaUpload) {
    // The response is parsed as a Map rather than as the String result type, and processData
    // narrows it afterwards.
    super(Map.class);

    setRequestUri(URI);

    mMediaUpload = mediaUpload;
    MultipartSerializer multipartSerializer = new MultipartSerializer();
    setMultipartSerializer(multipartSerializer);
    // When no file is to be uploaded, the serializer gets no file map and writes only the text
    // parts and the closing boundary.
    if (mediaUpload.getShouldUploadFile()) {
      Map<String, String> fileMap = new HashMap<>();
      fileMap.put(UPLOAD_FIELD, mMediaUpload.getMediaData());
      multipartSerializer.setUploadFiles(fileMap);
    }
    multipartSerializer.setPostData(getPostData());
  }

  /**
   * A field is added only when its source value is present or non-empty, so the server sees the
   * field missing rather than holding an empty string. The boolean flags are sent only as "true"
   * and are left out when false.
   */
  private Map<String, String> getPostData() {
    Map<String, String> params = new HashMap<>();
    if (!AppUtils.isEmpty(mMediaUpload.getName())) {
      params.put("name", mMediaUpload.getName());
    }

    if (!AppUtils.isEmpty(mMediaUpload.getDescription())) {
      params.put("description", mMediaUpload.getDescription());
    }

    if (mMediaUpload.getExpiresAt() != null) {
      params.put("expires_at", mMediaUpload.getExpiresAt().toString());
    }

    if (mMediaUpload.getPlayback() != null) {
      params.put("playback", mMediaUpload.getPlayback().toString());
    }

    if (mMediaUpload.getSpeed() != null) {
      params.put("speed", mMediaUpload.getSpeed().getValue());
    }

    if (mMediaUpload.getParentSequenceId() != null) {
      params.put("parent_sequence_id", mMediaUpload.getParentSequenceId());
    }

    if (mMediaUpload.getParentNodeId() != null) {
      params.put("parent_node_id", mMediaUpload.getParentNodeId());
    }

    if (mMediaUpload.getSubCategory() != null) {
      params.put("subcategory", mMediaUpload.getSubCategory().toString());
    }

    if (mMediaUpload.getStreamId() != null) {
      params.put("stream_id", mMediaUpload.getStreamId());
    }

    if (mMediaUpload.getFacebookAccessToken() != null) {
      params.put("facebook_access_token", mMediaUpload.getFacebookAccessToken());
    }

    if (mMediaUpload.getTwitterAccessToken() != null) {
      params.put("twitter_access_token", mMediaUpload.getTwitterAccessToken());
    }

    if (mMediaUpload.getTwitterAccessSecret() != null) {
      params.put("twitter_access_secret", mMediaUpload.getTwitterAccessSecret());
    }

    if (mMediaUpload.getIsGifStyle() == true) {
      params.put("is_gif_style", "true");
    }

    if (mMediaUpload.getMediaSource() != null && !mMediaUpload.getMediaSource().isEmpty()) {
      params.put("source", mMediaUpload.getMediaSource());
    }

    if (mMediaUpload.getDidCrop() == true) {
      params.put("did_crop", "true");
    }

    if (mMediaUpload.getDidTrim() == true) {
      params.put("did_trim", "true");
    }

    if (mMediaUpload.getFilterName() != null && !mMediaUpload.getFilterName().isEmpty()) {
      params.put("filter_name", mMediaUpload.getFilterName());
    }

    if (mMediaUpload.getTextToolType() != null && !mMediaUpload.getTextToolType().isEmpty()) {
      params.put("text_tool_type", mMediaUpload.getTextToolType());
    }

    // A remote id brings in three more fields at once: a fixed source name, plus the width and
    // height, which are turned into text with String.valueOf.
    if(mMediaUpload.getRemoteId() != null) {
      params.put("remote_id", mMediaUpload.getRemoteId());
      params.put("remote_source", "giphy");
      params.put("remote_width", String.valueOf(mMediaUpload.getRemoteWidth()));
      params.put("remote_height", String.valueOf(mMediaUpload.getRemoteHeight()));
    }

    return params;
  }

  @Override
  protected String prepareUrlString() {
    // The final URL is the base endpoint followed by the same fixed path that was set as the
    // request URI.
    return mEndpoint + URI;
  }

  @Override
  protected String processData(String response) throws ParseError {
    // If the parsed map has no sequence id key, the result is an empty string, not null.
    Map<String, String> sequenceDataHashMap = (Map<String, String>) super.processData(response);

    if (sequenceDataHashMap.containsKey(SEQUENCE_ID)) {
      return sequenceDataHashMap.get(SEQUENCE_ID);
    }
    return "";
  }
}
