/*
 * Builds a multipart POST for a text-only post and returns the created sequence id. It follows the
 * same flow as the media upload. It expands the URL template with the time, room, sender and
 * optional uuid. It keeps the full URL for prepareUrlString and the path as the request URI, then
 * fills a MultipartSerializer. A background image, when given, goes as the file part. Name,
 * description, content and background colour go as form fields, each only when non-empty.
 */
package com.daltaro.net;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.model.TextOnlyUpload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ComposerTextOnlyUploadRequest extends MultipartPost<String> {

    private String uri = "";
    private TextOnlyUpload textOnlyUpload;

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ MAIN })
    public @interface COMPOSER_TEXT_UPLOAD {}
    private static final String MAIN = "main";

    private static final String UPLOAD_NAME = "name";
    private static final String UPLOAD_DESCRIPTION = "description";
    private static final String UPLOAD_CONTENT = "content";
    private static final String UPLOAD_BACKGROUND_COLOR = "background_color";
    private static final String UPLOAD_BACKGROUND_IMAGE = "background_image";

    public ComposerTextOnlyUploadRequest(@NonNull TextOnlyUpload upload, @NonNull String uri,
            @NonNull String roomId, @NonNull String senderId) {
        super(Map.class);

        try {
            // An empty room id falls back to MAIN. The sender id goes to the user id macro without
            // any check.
            roomId = AppUtils.isEmpty(roomId) ? MAIN : roomId;
            UriParser uriParser = new UriParser(uri).timeCurrent(System.currentTimeMillis())
                    .roomId(roomId).userId(senderId);
            this.uri = (AppUtils.isEmpty(upload.getUuid()) ? uriParser : uriParser.creatorAnswerId(upload.getUuid()))
                    .parseDeclaredMacros();
            textOnlyUpload = upload;
            setRequestUri(new URL(this.uri).getPath());
            MultipartSerializer multipartSerializer = new MultipartSerializer();
            setMultipartSerializer(multipartSerializer);
            // A non-empty background image value is sent as a file part, not as a form field, so
            // getPostData leaves it out.
            if (!AppUtils.isEmpty(textOnlyUpload.getBackgroundImage())) {
                Map<String, String> uploadFiles = new HashMap<String, String>();
                uploadFiles.put(UPLOAD_BACKGROUND_IMAGE, textOnlyUpload.getBackgroundImage());
                multipartSerializer.setUploadFiles(uploadFiles);
            }
            multipartSerializer.setPostData(getPostData());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getPostData() {
        final Map<String, String> postData = new HashMap<String, String>();
        if (!AppUtils.isEmpty(textOnlyUpload.getName())) {
            postData.put(UPLOAD_NAME, textOnlyUpload.getName());
        }
        if (!AppUtils.isEmpty(textOnlyUpload.getDescription())) {
            postData.put(UPLOAD_DESCRIPTION, textOnlyUpload.getDescription());
        }
        if (!AppUtils.isEmpty(textOnlyUpload.getContent())) {
            postData.put(UPLOAD_CONTENT, textOnlyUpload.getContent());
        }
        if (!AppUtils.isEmpty(textOnlyUpload.getBackgroundColor())) {
            postData.put(UPLOAD_BACKGROUND_COLOR, textOnlyUpload.getBackgroundColor());
        }

        return postData;
    }

    @Override
    protected String prepareUrlString() {
        return uri;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String processData(String data) throws ParseError{
        // Returns sequence_id from the parsed response map, or an empty string when the response
        // lacks that key.
        final Map<String, String> dataMap = (Map<String, String>) super.processData(data);
        if(dataMap.containsKey("sequence_id")) {
            return dataMap.get("sequence_id");
        }
        return "";
    }
}
