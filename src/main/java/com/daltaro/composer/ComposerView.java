/*
 * Composer screen operations that ComposerPresenter drives. These cover the room id, the hashtag
 * list, toasts, enabling the composer, the Q&A question view, publish mode and sending chat
 * messages.
 */
package com.daltaro.composer;

import com.daltaro.api.ReplyClickListener;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;

import java.util.List;

public interface ComposerView extends
        ReplyClickListener,
        ComponentAwareHandler {
    void setRoomId(String roomId);
    void setHashTagList(List<Hashtag> hashtags);
    void clearHashTagList();
    void showToastMessage(int messageId);

    void disableComposer();
    void enableComposer();

    /**
     * onStageSubmitted passes the stage title in the questionId slot, together with the Q&A state
     * to report posting results to.
     */
    void startQAView(Screen.ForumScreen stage, String postId, String questionId, String description, ComposerPresenter.QaAnswerCallback callback);
    void hideQuestionView();
    void resetQAData();

    /**
     * ComposerPresenter.sendMessage sets this to false before every send.
     */
    void setPublishMode(boolean publishMode);

    void sendChatMessages();
    void handleDelKeyEvent();
    boolean tryCloseComposerPlugins();

    void showPreviewDeleteConfirmDialog();
    void hashTagSelected(Hashtag hashtag);

    void enableKeyboardSend(boolean enable);

}
