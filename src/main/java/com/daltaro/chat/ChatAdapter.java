/*
 * Feeds a RecyclerView from two lists: pendingContents comes first and contents after it. Adapter
 * position p is pending index p, or contents index p minus the pending count. getItemViewType
 * picks a layout code from each item's type and whether it is the user's own post.
 * onBindViewHolder gives chat rows their content and makes the adapter their retry and delete
 * listener. Retry, delete and post-failure handling search only pendingContents, and because those
 * items come first, a pending index is also the adapter position to notify.
 */
package com.daltaro.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.daltaro.AppUtils;
import com.daltaro.chat.feed.ChatItemPresenter;
import com.daltaro.chat.feed.ChatItemView;
import com.daltaro.chat.feed.ChatItemViewHolder;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ViewedContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseChatAdapter implements ChatItemViewHolder.DeleteListener,
        ChatItemViewHolder.RetryListener {
    /**
     * Set from the most recently attached chat row and null until one is attached; onRetry casts
     * it to Activity.
     */
    private Context context;
    private List<ViewedContent> contents;
    /**
     * Starts as an empty list, so getContentAt and the remove calls work before setPendingContents
     * is called.
     */
    private List<ViewedContent> pendingContents;
    /**
     * Created once and handed out through getPostFailedListener; it holds this adapter only
     * weakly.
     */
    private PostFailureListener postFailedListener;

    public ChatAdapter(List<ViewedContent> contentList, ChatItemViewHolder.ContentLongClickListener onContentLongClickListener,
                       ChatPresenter chatPresenter) {
        super(chatPresenter);
        contents = contentList;
        pendingContents = new ArrayList<>();
        postFailedListener = new PostFailureListener(this);
        rowCallback = onContentLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        ViewedContent viewedContent = getContentAt(position);
        boolean hasAuthor = viewedContent.isOwnContent();

        String type = viewedContent.getContent().getType();
        String id = FestivalComponentFacade.getContentId(viewedContent);
        // A null type or id, or an id of "-100", is shown as the loading spinner. Replacing a null
        // type here also keeps the string switch below from throwing NullPointerException.
        if (type == null || id == null || id.equals("-100")) {
            type = "spinner";
        }

        // Own posts and posts of others use separate view types; 12 is the loading spinner
        switch (type) {
            case "text":
                viewType = hasAuthor ? 0 : 6;
                break;
            case "link":
                viewType = hasAuthor ? 5 : 11;
                break;
            case "image":
                viewType = hasAuthor ? 1 : 7;
                break;
            case "gif":
                viewType = hasAuthor ? 2 : 8;
                break;
            case "sticker":
                viewType = hasAuthor ? 13 : 14;
                break;
            case "video":
                viewType = hasAuthor ? 3 : 9;
                break;
            case "poll":
                viewType = hasAuthor ? 4 : 10;
                break;
            case "spinner":
                viewType = 12;
                break;
        }

        // A type that matches no case returns -1, and the attach and bind methods skip it just as
        // they skip the spinner.
        return viewType;
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only chat rows are cast, and each attach overwrites context with that row's context.
        if (holder.getItemViewType() != -1 && holder.getItemViewType() != 12) {
            ChatItemViewHolder chatHolder = (ChatItemViewHolder) holder;
            context = chatHolder.getItemContext();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // If it's a RecyclerView.ViewHolder containing a ChatItemView, send stop visible tracking if needed

            boolean isChatItem = ChatItemViewHolder.class.isAssignableFrom(holder.getClass());

            if (isChatItem) {
                ChatItemViewHolder chatItem = (ChatItemViewHolder) holder;
                // The tracking sent belongs to the content the holder last showed, read through
                // getCurrentContent.
                rowFactory.sendViewStopTracking(chatItem.getCurrentContent().getContent().getTracking());
            }
    }

    public PostFailureListener getPostFailedListener() {
        return postFailedListener;
    }


    /**
     * Redraws the pending row whose post failed. If the adapter has been collected, the failure is
     * ignored.
     */
    static class PostFailureListener implements Content.PostFailedListener {
        private WeakReference<ChatAdapter> adapterRef;

        private PostFailureListener(ChatAdapter chatAdapter) {
            adapterRef = new WeakReference<>(chatAdapter);
        }

        @Override
        public void onPostingFailed(ForumContentRetry retryContent, Content content) {
            ChatAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // -1 means the content is no longer pending, so no row is refreshed.
            int position = adapter.indexOfContent(content);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != -1 && holder.getItemViewType() != 12) {

            // Bind holder
            ChatItemView chatHolder = (ChatItemView) holder;

            // Bind content
            ViewedContent viewedContent = getContentAt(position);
            ForumContentRetry forumContentRetry = FestivalComponentFacade.getForumContentRetry(viewedContent);

            // The listeners are set again on each bind, before bindContentWithRetry runs.
            chatHolder.setRetryListener(this);
            chatHolder.setDeleteListener(this);
            chatHolder.bindContentWithRetry(chatHolder, viewedContent, forumContentRetry);
            // Notify that the content has shown
            rowFactory.sendCellClickTracking(viewedContent.getContent().getTracking());
        }
    }

    @Override
    public ChatItemPresenter.VoteCallback getRowCallback() {
        return rowFactory.getVoteListener();
    }

    /**
     * Example: with 2 pending items, position 1 is pendingContents[1] and position 3 is
     * contents[1].
     */
    private ViewedContent getContentAt(int position) {
        int pendingCount = pendingContents.size();
        if (position < pendingCount) {
            return pendingContents.get(position);
        }

        return contents.get(position - pendingCount);
    }

    @Override
    public int getItemCount() {
        // The result is the sum of both list sizes; a list counts only when AppUtils.isEmpty
        // reports it non-empty.
        int count = AppUtils.isEmpty(contents) ? 0 : contents.size();
        if (!AppUtils.isEmpty(pendingContents)) {
            count += pendingContents.size();
        }

        return count;
    }

    /**
     * Returns the pendingContents index of the entry that is the same object as content or has the
     * same id. Returns -1 when content is null, nothing is pending, or nothing matches. Example:
     * pending ids [a, b] and a content with id b give 1.
     */
    private int indexOfContent(Content content) {
        if (content == null || AppUtils.isEmpty(pendingContents)) {
            return -1;
        }

        int count = pendingContents.size();
        for (int i = 0; i < count; ++i) {
            ViewedContent viewedContent = pendingContents.get(i);
            String contentId = FestivalComponentFacade.getContentId(viewedContent);
            Content existingContent = viewedContent.getContent();

            // Skips a pending entry that lacks content or an id and goes on with the later entries.
            if (existingContent == null || contentId == null) {
                continue;
            }

            if (existingContent == content || contentId.equals(content.getId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first of contents, not of the pending items shown above it, and null when
     * contents is empty.
     */
    public ViewedContent getFirstContent() {
        return AppUtils.isEmpty(contents) ? null : contents.get(0);
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<ViewedContent> getContents() {
        return contents;
    }

    public List<ViewedContent> getPendingContents() {
        return pendingContents;
    }

    /**
     * Neither setter notifies the RecyclerView, so any change notification is left to the caller.
     */
    public void setContents(List<ViewedContent> contents) {
        this.contents = contents;
    }

    public void setPendingContents(List<ViewedContent> pendingContents) {
        this.pendingContents = pendingContents;
    }

    @Override
    public void onRetry(ViewedContent viewedContent) {
        // The index is read before removal; after the removal the item would no longer be found.
        int position = indexOfContent(viewedContent.getContent());
        pendingContents.remove(viewedContent);
        if (position >= 0) {
            notifyItemRemoved(position);
        }

        ForumContentRetry forumContentRetry = FestivalComponentFacade.getForumContentRetry(viewedContent);
        if (forumContentRetry != null) {
            // context comes from the last attached chat row, and the cast needs it to be an
            // Activity.
            forumContentRetry.sendForumContentEvent((Activity) context);
        }
    }

    @Override
    public void onDelete(ViewedContent viewedContent) {
        // Same steps as onRetry, without sending the retry event.
        int position = indexOfContent(viewedContent.getContent());
        pendingContents.remove(viewedContent);
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }
}
