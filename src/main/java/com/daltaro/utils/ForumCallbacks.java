/*
 * Groups the listener interfaces used by forum code: posted chats and page changes, stage
 * submission and opening or closing, chat updates, stage errors, and stage content updates. The
 * outer class holds no state or logic of its own.
 */
package com.daltaro.utils;

import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ViewedContent;

public class ForumCallbacks
{
    public interface ForumListener
    {
        void onChatPosted(ForumChat chat);
        void onPageChanged(int pageId);
        /**
         * Varargs, so a call may pass one id, several, or none.
         */
        void onItemsRemoved(int... itemIds);
        void onContentViewed(final ViewedContent content, final boolean isLeaderboard);
    }

    public interface ForumStageListener
    {
        void onStageSubmitted(final String stageId, final String roomId, final String stageAnswerId);
        void onStageOpened();
        void onStageClosed();
    }

    public interface ForumChatListener
    {
        void onChatUpdated(final ForumChat chatData);
    }

    public interface ForumErrorListener
    {
        void onStageError(final int errorCode, final String errorMessage);
    }

    public interface ForumStageUpdateListener
    {
        void closeStage();
        void updateContent(final ForumRefresh refreshData, long time);
        void updateStageCaption(final ForumChat chatData);
        void updateStageAnswer(final ForumAnswer answerData, long time);
    }
}
