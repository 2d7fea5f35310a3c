/*
 * Configured through chained setters, after which sendForumContentEvent does all the work. It
 * skips an empty text post, fixes a notification tag once, and builds and posts an optimistic
 * ViewedContent. It then shows an upload notification for media and sends one request, or two for
 * a Q&A reply. Each request's UploadCallback carries this same object as its retry, so field
 * values persist between attempts. The optimistic-post callback, bitmap and Q&A listener are
 * transient, so an instance restored from serialized form has none of them.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.daltaro.AppUtils;
import com.daltaro.api.callback.UploadCallback;
import com.daltaro.composer.ComposerPresenter;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.net.Requests;

import java.io.File;

/**
 * Turns a composer post into the upload request that fits it, shows the post in the feed at once
 * (optimistically) and keeps itself on the post, so a failed post can be sent again.
 * <ul>
 * <li>0: a file (photo or video), or a remote GIF when a remote id is set, to mediaCreationURL;</li>
 * <li>1: a text post to textCreationURL;</li>
 * <li>3: a GIF picked from the GIF search, sent by its remote id and URL;</li>
 * <li>4 and 5: a Q&amp;A reply, with a file (4) or as text (5): the question goes to
 * question.text.create.URL in the asking user's name and the answer to answer.media.create.URL or
 * answer.text.create.URL, both under the creator answer id.</li>
 * </ul>
 */
public class ForumContentRequestFactory implements ForumContentRetry {

    /**
     * Pins the serialized form, since the object is stored on the post's Content for retries.
     */
    private static final long serialVersionUID = -2761573059120381647L;

    /**
     * Values of uploadType; 2 is not defined. Any value other than 4 and 5 takes the default
     * branch, where media or text is chosen from the fields, not from the type. For example, type
     * 3 with a remoteId goes through the media path like type 0.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int UPLOAD_TEXT = 1;
    public static final int UPLOAD_REMOTE_GIF = 3;
    public static final int UPLOAD_QA_FILE = 4;
    public static final int UPLOAD_QA_TEXT = 5;

    /**
     * UploadCallback types: 0 notifies the user, 1 reports the question and 3 the answer of a Q&A
     * reply to the QaAnswerCallback.
     */
    private static final int CALLBACK_NOTIFY = 0;
    private static final int CALLBACK_QUESTION = 1;
    private static final int CALLBACK_ANSWER = 3;

    private String roomId;
    private transient OptimistPostCallback optimistPostCallback;
    /**
     * height and width size the optimistic post and, for a remote GIF, are also sent as its remote
     * size.
     */
    private int height;
    private int width;
    private transient Bitmap fileBitmap;
    /**
     * A local photo or video; when set, its file name becomes the tag.
     */
    private File file;
    private String message;
    /**
     * When set, the post counts as media even without a file.
     */
    private String remoteId;
    private String remoteURL;
    /**
     * Supplies every endpoint URL and is read on every send path without a null check, so it must
     * be set before sending.
     */
    private NetworkResources networkResources;
    private int uploadType;
    private transient ComposerPresenter.QaAnswerCallback qaCallback;
    /**
     * The user in whose name the Q&A question is posted; read only for types 4 and 5.
     */
    private String questionUserId;
    private String questionMessage;
    /**
     * Names the upload's notifications; kept for retries so they replace the failed one.
     */
    private String tagName;

    public ForumContentRequestFactory setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public ForumContentRequestFactory setOptimistPostCallback(OptimistPostCallback optimistPostCallback) {
        this.optimistPostCallback = optimistPostCallback;
        return this;
    }

    public ForumContentRequestFactory setHeight(int height) {
        this.height = height;
        return this;
    }

    public ForumContentRequestFactory setWidth(int width) {
        this.width = width;
        return this;
    }

    public ForumContentRequestFactory setFileBitmap(Bitmap fileBitmap) {
        this.fileBitmap = fileBitmap;
        return this;
    }

    public ForumContentRequestFactory setFile(File file) {
        this.file = file;
        return this;
    }

    public ForumContentRequestFactory setMessage(String message) {
        this.message = message;
        return this;
    }

    public ForumContentRequestFactory setRemoteId(String remoteId) {
        this.remoteId = remoteId;
        return this;
    }

    public ForumContentRequestFactory setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
        return this;
    }

    public ForumContentRequestFactory setNetworkResources(NetworkResources networkResources) {
        this.networkResources = networkResources;
        return this;
    }

    public ForumContentRequestFactory setUploadType(int uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    /**
     * Besides the Q&A flow, this object is also set as the listener of every UploadCallback,
     * including those for ordinary posts.
     */
    public ForumContentRequestFactory setQACallback(ComposerPresenter.QaAnswerCallback qaCallback) {
        this.qaCallback = qaCallback;
        return this;
    }

    public ForumContentRequestFactory setQuestionUserId(String questionUserId) {
        this.questionUserId = questionUserId;
        return this;
    }

    public ForumContentRequestFactory setQuestionMessage(String questionMessage) {
        this.questionMessage = questionMessage;
        return this;
    }

    @Override
    public void sendForumContentEvent(Activity activity) {
        // Media means a local file or a remote GIF id.
        boolean hasMedia = file != null || remoteId != null;
        // A text post without text has nothing to send.
        if (!hasMedia && AppUtils.isEmpty(message)) {
            return;
        }

        // Computed only on the first attempt, so a retry reuses the same tag and replaces its
        // notification. File name wins, then remote id, then the current time in milliseconds; a
        // photo IMG_1.jpg gets the tag IMG_1.jpg.
        if (tagName == null) {
            tagName = file != null ? file.getName()
                    : remoteId != null ? remoteId : String.valueOf(System.currentTimeMillis());
        }

        // Built on every attempt, so a retry also posts a fresh optimistic item.
        ViewedContent viewedContent = postOptimistically();
        // Text-only posts get no uploading notification, and neither does a call made without an
        // activity.
        if (hasMedia && activity != null) {
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            UploadCallback.showUploadingNotification(activity, tagName, message, notificationManager);
        }

        switch (uploadType) {
            case UPLOAD_QA_FILE:
            case UPLOAD_QA_TEXT:
                sendQaReply(viewedContent);
                break;
            default:
                UploadCallback callback = newCallback(viewedContent, CALLBACK_NOTIFY);
                if (hasMedia) {
                    // An ordinary post carries no creator answer id.
                    MediaUpload upload = mediaUpload(null);
                    Requests.uploadComposerMedia(callback.setMedia(upload), upload,
                            networkResources.getMediaCreationURL(), roomId);
                } else {
                    TextOnlyUpload upload = textUpload(message, null);
                    // Text posts send the current user's id; the media request takes none.
                    Requests.uploadComposerTextOnly(callback.setMedia(upload), upload,
                            networkResources.getTextCreationURL(), roomId, currentUserId());
                }
                break;
        }
    }

    /**
     * The question and the answer go out as two posts under the creator answer id; the
     * QaAnswerCallback hears of each.
     */
    private void sendQaReply(ViewedContent viewedContent) {
        // The answer id comes from the Q&A listener, which must be set for types 4 and 5.
        String answerId = qaCallback.getAnswer();

        // The question is posted under questionUserId rather than the current user, and is sent
        // whether the answer is media or text.
        TextOnlyUpload question = textUpload(questionMessage, answerId);
        // The question's callback gets no ViewedContent, so only the answer is tied to the
        // optimistic post.
        Requests.uploadComposerTextOnly(newCallback(null, CALLBACK_QUESTION).setMedia(question), question,
                networkResources.getQuestionTextCreateUrl(), roomId, questionUserId);

        UploadCallback answerCallback = newCallback(viewedContent, CALLBACK_ANSWER);
        // Type 4 sends the answer through the media path, and type 5 sends it as text with the
        // current user's id.
        if (uploadType == UPLOAD_QA_FILE) {
            MediaUpload answer = mediaUpload(answerId);
            Requests.uploadComposerMedia(answerCallback.setMedia(answer), answer,
                    networkResources.getAnswerMediaCreateUrl(), roomId);
        } else {
            TextOnlyUpload answer = textUpload(message, answerId);
            Requests.uploadComposerTextOnly(answerCallback.setMedia(answer), answer,
                    networkResources.getAnswerTextCreateUrl(), roomId, currentUserId());
        }
    }

    /**
     * Built from the same fields the upload uses and posted only when a callback is set. The item
     * is returned either way, so the upload callbacks can refer to it.
     */
    private ViewedContent postOptimistically() {
        ViewedContent viewedContent = new OptimisticViewedContentFactory()
                .setRoomId(roomId)
                .setFile(file)
                .setMessage(message)
                .setWidth(width)
                .setHeight(height)
                .setBitmap(fileBitmap)
                .setRemoteUrl(remoteURL)
                .build();

        if (optimistPostCallback != null) {
            optimistPostCallback.optimisticallyPostToFeed(viewedContent);
        }
        return viewedContent;
    }

    private UploadCallback newCallback(ViewedContent viewedContent, int callbackType) {
        // All callbacks share the tag, the retry and the listener; only the ViewedContent and the
        // callback type differ between them.
        return new UploadCallback()
                .setTagName(tagName)
                .setViewedContent(viewedContent)
                .setRetry(this)
                .setListener(qaCallback)
                .setCallbackType(callbackType);
    }

    private MediaUpload mediaUpload(String creatorAnswerId) {
        MediaUpload upload = new MediaUpload();
        // The message doubles as the media's name.
        upload.setName(message);
        upload.setUuid(creatorAnswerId);
        if (file != null) {
            upload.setMediaData(file.getAbsolutePath());
        }
        // A remote GIF is sent by its id and URL instead of the file.
        if (remoteId != null) {
            upload.setRemoteId(remoteId);
            upload.setRemoteUrl(remoteURL);
            upload.setRemoteWidth(width);
            upload.setRemoteHeight(height);
            upload.setIsGifStyle(true);
            upload.setShouldUploadFile(false);
        }
        return upload;
    }

    private static TextOnlyUpload textUpload(String text, String creatorAnswerId) {
        TextOnlyUpload upload = new TextOnlyUpload();
        upload.setContent(text);
        upload.setUuid(creatorAnswerId);
        return upload;
    }

    /**
     * Returns null when nobody is logged in, and that null is passed on to the text request.
     */
    private static String currentUserId() {
        UserLogin userLogin = Model.getInstance().getUserLogin();
        return userLogin != null ? userLogin.getId() : null;
    }
}
