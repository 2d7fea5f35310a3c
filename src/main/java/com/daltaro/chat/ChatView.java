/*
 * Declares what ChatPresenter needs from its screen: switching between the feed, empty and live
 * views, a loading indicator, reading and editing the list, scrolling, and per-row like, flag and
 * error updates. The presenter calls these from its constructor, its feed and poll results, and
 * user actions.
 */
package com.daltaro.chat;

import android.support.v7.widget.RecyclerView;

import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.NewItemButton;

import java.util.List;

public interface ChatView
{
    void showFeedView();

    void setNewItemButton(NewItemButton newItemButton);

    void initRecycler();

    void disableLiveMode();

    void enableLiveMode();

    void showEmptyView();

    void showLoading();

    void hideLoading();

    /**
     * When true, ChatPresenter skips the poll request and only reschedules it.
     */
    boolean hasNewer();

    List<ViewedContent> getItems();

    void appendItems(List<ViewedContent> newerItems);

    void insertItems(int atIndex, List<ViewedContent> newItems);

    void setItems(List<ViewedContent> newItems);

    void removeItem(int position);

    boolean isListEmpty();

    void scrollTo(int index);

    void scrollToTop();

    void showError(String contentId);

    RecyclerView getRecyclerView();

    ForumChatFragment.ForumChatListener getFeedAdapter();

    void markContentFlagged(ViewedContent chatItem);

    void updateItem(ViewedContent content);

    void updateLikeCount(int position, int newLikes);

    void setLiked(final int position);

    void setUnliked(final int position);
}
