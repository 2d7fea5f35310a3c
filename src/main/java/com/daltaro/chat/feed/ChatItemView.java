/*
 * A chat row implements this interface so the adapter can drive it without knowing its layout
 * class. ChatAdapter calls setRetryListener, setDeleteListener and then bindContentWithRetry on
 * each chat row it binds. VideoViewHolder uses onActivityAttached to drop its download-complete
 * receiver.
 */
package com.daltaro.chat.feed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;

import java.util.Map;

public interface ChatItemView {
    void bindContent(ViewedContent content);

    void openCinemaView(@NonNull ViewedContent content, @Nullable String url);

    void bindChat(ChatItemView view, ForumChat forumChat);

    /**
     * The first argument is the row itself; ChatAdapter passes the same holder it calls the method
     * on.
     */
    void bindContentWithRetry(ChatItemView chatHolder, ViewedContent viewedContent, ForumContentRetry forumContentRetry);

    void openContentReference(@NonNull ContentReference contentReference);

    void bindChatText(ForumChat chat);

    void sizeContentPreview(ViewedContent viewedContent);

    void applyTags(Map<String, String> campaigns);

    void showUnlikedState(int count, @Nullable String unlikedLabel, @Nullable String unlikedImageUrl);

    void bindContentAvatar(@NonNull ViewedContent viewedContent);

    void setContentReplyClick(@NonNull ViewedContent viewedContent);

    void setChatReplyClick(@NonNull ForumChat forumChat);

    void hidePostFailed();

    void hideLikeButton();

    void showRetryButton(ViewedContent viewedContent);

    void showLikedState(int likeCount, @Nullable String likeCaption, @Nullable String likeVectorUrl);

    void bindChatItem(@NonNull ForumChat forumChat);

    void hidePostFailedPadding();

    void clearLongClick();

    void setContentLongClick(ViewedContent viewedContent);

    ViewedContent getCurrentContent();

    void bindChatAvatar(@NonNull ForumChat forumChat);

    void hideReplyButton();

    void showText(@NonNull String text);

    void hideText();

    void showToast(int stringId);

    void showDefaultBorder();

    void showReplyButton();

    void showVipBorder();

    void setRetryListener(ChatItemViewHolder.RetryListener listener);

    void setDeleteListener(ChatItemViewHolder.DeleteListener listener);

    /**
     * VideoViewHolder implements this by unregistering its download-complete receiver from the
     * given activity.
     */
    void onActivityAttached(@NonNull Activity activity);

}
