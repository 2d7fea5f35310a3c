/*
 * Drives the chat feed rows. A view holder hands its ChatItemView and a ViewedContent or ForumChat
 * to a bind method, which stores the view and pushes avatar, border, retry, like, reply and
 * long-click state into it. Each of these is chosen by feed type, upvote source, access level or
 * content type. Click handlers on the view call back in here to start replies through the host's
 * request handle, open content, send tracking pings and report votes; votes go through a
 * VoteCallbackAdapter that forwards them to the host. Feed type and upvote source are read once
 * from the host at construction. FileReadyReceiver separately cancels a pending video play once
 * the cached file exists.
 */
package com.daltaro.chat.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;
import com.daltaro.chat.ChatPresenter;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.TotalEngagements;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewerEngagements;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.FeedTracker;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.video.VideoDownloader;
import com.daltaro.vip.VipManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the view holders used in chat.
 */
public class ChatItemPresenter {

    /**
     * Feed type copied from the host at construction. Type 4 hides the content reply button and
     * selects the favorite or hashtag source tag; any other value gives main_feed.
     */
    private int feedType = 0;
    /**
     * Upvote type from the host; bindContent shows the like control only when it equals basic.
     */
    private String source;
    /**
     * Last view bound by bindContent or bindChat. Every show, hide and click-setter call here acts
     * on it, so a bind must run before the other binding helpers.
     */
    ChatItemView view;
    /**
     * Set only by bindContent and returned by getViewedContent.
     */
    private ViewedContent content;
    private ChatPresenter chatHost;
    private VoteCallback voteCallback;


    /**
     * @param host Chat presenter providing the feed type and the upvote type.
     */
    public ChatItemPresenter(ChatPresenter host) {
        feedType = host.getFeedType();
        source = host.getUpvoteType();
        // Votes reported by like buttons reach the host's onLikeChanged through this adapter.
        voteCallback = new VoteCallbackAdapter(host);
        chatHost = host;
    }

    /**
     * Starts the process to reply to the picked {@code viewedContent} and sends the reply
     * tracking ping if one is configured.
     *
     * @param viewedContent ViewedContent the user intends to reply to.
     */
    public void replyToContent(ViewedContent viewedContent) {
        // Content replies carry only the author's username, while chat replies also carry the user
        // id and the message text.
        String username = viewedContent.getAuthor().getUsername();
        Reply reply = new Reply(username);
        chatHost.getRequestHandle().onReplyClick(reply);

        // Reply tracking comes from the main forum screen's chat feed config. Without it no ping
        // is sent, but the reply has already been started.
        Tracking tracking = ComponentFacade.getMainForumScreen().getChatFeed().getReplyTracking();
        if (tracking != null) {
            TrackingBuilder builder = new TrackingBuilder();
            String roomId = CurrentRoom.getInstance().getRoomName();
            String sessionTime = String.valueOf(VictoriousApp.getSessionDuration());
            // The button-tap URLs are prepared with the current room name and the session duration
            // bound to the ROOM_ID and SESSION_TIME macros.
            List<String> urls = builder.addTrackingMacro("%%ROOM_ID%%", roomId)
                    .addTrackingMacro("%%SESSION_TIME%%", sessionTime)
                    .prepareTrackingUrls(tracking.getButtonTap());
            Requests.sendTrackingPing(urls);
        }
    }

    /**
     * Starts a reply to a chat message through the host's request handle, then sends the reply
     * tracking ping configured on the VIP forum screen's chat feed, if there is one.
     */
    public void replyToChat(ForumChat forumChat) {
        ForumUser user = forumChat.getUser();
        String userId = user.getId();
        String userName = user.getUsername();
        String display = forumChat.getText();
        Reply reply = new Reply(userId, userName, display);
        chatHost.getRequestHandle().onReplyClick(reply);

        Tracking tracking = ComponentFacade.getVipForumScreen().getChatFeed().getReplyTracking();
        if (tracking != null) {
            TrackingBuilder builder = new TrackingBuilder();
            String roomId = CurrentRoom.getInstance().getRoomName();
            String sessionTime = String.valueOf(VictoriousApp.getSessionDuration());
            List<String> urls = builder.addTrackingMacro("%%ROOM_ID%%", roomId)
                    .addTrackingMacro("%%SESSION_TIME%%", sessionTime)
                    .prepareTrackingUrls(tracking.getButtonTap());
            Requests.sendTrackingPing(urls);
        }
    }

    /**
     * @return Callback to be used by the view for vote button handling. An instance of {@link
     * VoteCallbackAdapter}
     */
    public VoteCallback getVoteListener() {
        return voteCallback;
    }

    /**
     * Binds a content row by storing the view and content, then setting avatar, preview size,
     * border, failed-post state, likes, title, reply button and long press in that order. A
     * non-null retry shows the retry button for a failed post; null hides both failure views.
     */
    public void bindContent(ChatItemView itemView, ViewedContent viewedContent, ForumContentRetry forumContentRetry) {
        view = itemView;
        content = viewedContent;
        view.bindContentAvatar(viewedContent);
        view.sizeContentPreview(viewedContent);
        // Authors with an active VIP get the VIP border; all others get the default one.
        if (!viewedContent.getAuthor().getVip().isActive()) {
            view.showDefaultBorder();
        } else {
            view.showVipBorder();
        }
        if (null == forumContentRetry) {
            view.hidePostFailed();
            view.hidePostFailedPadding();
        } else {
            view.showRetryButton(viewedContent);
        }
        // Passes the host's upvote type, so likes show only when it is basic.
        bindEngagement(viewedContent, source);
        view.bindContent(viewedContent);

        bindReplyButton(viewedContent);
        bindLongClick(viewedContent);
    }

    /**
     * @return ViewedContent in this presenter
     */
    public ViewedContent getViewedContent() {
        return content;
    }

    /**
     * Binds a chat message row. The like button is always hidden because bindEngagement gets null
     * content, and the reply button depends on the viewer's access level.
     */
    public void bindChat(ChatItemView itemView, ForumChat forumChat) {
        view = itemView;
        view.bindChatItem(forumChat);
        view.bindChatAvatar(forumChat);
        bindEngagement(null, source);
        bindChatReply(forumChat);
        view.bindChatText(forumChat);
    }

    /**
     * Enables the long press on a viewed content item, except for stickers.
     *
     * @param viewedContent ViewedContent to bind the long click action on the current view holder.
     */
    public void bindLongClick(ViewedContent viewedContent) {
        Content contentItem = viewedContent.getContent();
        String contentType = contentItem.getType();
        if (!"sticker".equalsIgnoreCase(contentType)) {
            view.setContentLongClick(viewedContent);
        } else {
            view.clearLongClick();
        }
    }

    /**
     * Used to show or hide the reply button according to the current feed type
     */
    void bindReplyButton(ViewedContent viewedContent) {

        // Feed type 4 hides the reply button; for every other type it is shown and wired to reply
        // to this content.
        int type = feedType;
        if (type != 4) {
            view.showReplyButton();
            view.setContentReplyClick(viewedContent);
        } else {
            view.hideReplyButton();
        }
    }

    /**
     * Shows the chat reply button only when the logged-in user's access level equals API_OWNER,
     * ignoring case; otherwise it is hidden.
     */
    void bindChatReply(ForumChat chat) {
        String access = Model.getInstance().getUserLogin().getAccessLevel();
        if ("API_OWNER".equalsIgnoreCase(access)) {
            view.showReplyButton();
            view.setChatReplyClick(chat);
        } else {
            view.hideReplyButton();
        }
    }

    /**
     * Shows the content title in the view together with its user tags, or hides the text.
     */
    public void bindContentTitle(ChatItemView itemView, ViewedContent viewedContent) {
        Content contentItem = viewedContent.getContent();
        String displayText = contentItem.getTitle();
        // With an empty title the text is hidden and no tags are applied.
        if (!AppUtils.isEmpty(displayText)) {
            Map<String, String> tags = contentItem.getUserTags();
            itemView.showText(displayText);
            itemView.applyTags(tags);
        } else {
            itemView.hideText();
        }
    }

    /**
     * Handles a tap on a content tile. The cell-click ping is sent first in every case, then
     * exactly one of three outcomes follows.
     */
    public void onContentClick(ViewedContent viewedContent) {
        Content contentItem = viewedContent.getContent();
        Content item = viewedContent.getContent();
        Tracking tracking = item.getTracking();
        sendCellClickTracking(tracking);
        // Optimistic content is still being processed, so a toast is shown instead of opening it.
        if (contentItem.isOptimistic()) {
            view.showToast(R.string.msg_content_being_processed);
        } else if (VipManager.isPaygatedContent(viewedContent)) {
            PayGateTracker.getInstance().setTriggerAndContent("tile", contentItem.getId());
            view.openContentReference(contentItem);
        } else {
            // All other content sets the feed tracker's current feed from getSourceTag and opens
            // the cinema view with source main_feed.
            String feed = getSourceTag();
            FeedTracker.setCurrentFeed(feed);
            String source = "main_feed";
            view.openCinemaView(viewedContent, source);
        }

    }

    /**
     * Shows the total like count in liked or unliked state, depending on whether the viewer likes
     * the content. The like control is hidden instead when content is null, when source is not
     * equal to basic (case-sensitive), or when either engagement object or the inner content is
     * missing.
     */
    public void bindEngagement(ViewedContent content, String source) {
        if (content == null) {
            view.hideLikeButton();
            return;
        }
        TotalEngagements totalEngagements = content.getTotalEngagements();
        ViewerEngagements viewerEngagements = content.getViewerEngagements();
        Content contentItem = content.getContent();

        if (!"basic".equals(source) || totalEngagements == null ||
                viewerEngagements == null || contentItem == null) {
            view.hideLikeButton();
            return;
        }
        int total = totalEngagements.getLikes();
        if (viewerEngagements.isLiking()) {
            view.showLikedState(total, contentItem.getId(), contentItem.getRoomId());
        } else {
            view.showUnlikedState(total, contentItem.getId(), contentItem
                    .getRoomId());
        }

    }

    /**
     * Sends the cell click tracking ping, if any.
     */
    public void sendCellClickTracking(Tracking tracking) {
        if (tracking != null) {
            // Only the ROOM_ID macro is filled here; unlike reply tracking, no session time is
            // added.
            List<String> cellClickUrl = tracking.getCellClick();
            // Request tracking urls
            String roomId = CurrentRoom.getInstance().getRoomName();
            TrackingBuilder builder = new TrackingBuilder();
            List<String> urls = builder.addTrackingMacro("%%ROOM_ID%%", roomId)
                    .prepareTrackingUrls(cellClickUrl);
            Requests.sendTrackingPing(urls);
        }
    }

    /**
     * Sends the view-stop tracking ping with the current room name bound to the ROOM_ID macro;
     * nothing is sent when tracking is null.
     */
    public void sendViewStopTracking(Tracking tracking) {
        if (tracking != null) {
            List<String> viewStopUrl = tracking.getViewStop();
            // Request tracking urls
            String roomId = CurrentRoom.getInstance().getRoomName();
            TrackingBuilder builder = new TrackingBuilder();
            List<String> urls = builder.addTrackingMacro("%%ROOM_ID%%", roomId)
                    .prepareTrackingUrls(viewStopUrl);
            Requests.sendTrackingPing(urls);
        }
    }

    /**
     * Returns the source value according to the feed type in which the forum chat is presented
     *
     * @return source tag
     */
    @SuppressLint("SwitchIntDef")
    public String getSourceTag() {
        String feed;
        int type = feedType;
        // Example: feed type 4 with the host paused gives hashtag, feed type 4 not paused gives
        // favorite, and feed type 0 gives main_feed.
        switch (type) {
            case 4:
                feed = "favorite";
                boolean isRepliedFeed = chatHost.isPaused();
                if (isRepliedFeed) {
                    feed = "hashtag";
                }
                break;
            default:
                feed = "main_feed";
        }
        return feed;
    }

    /**
     * Notified when the user votes on a content item.
     */
    public interface VoteCallback {
        /**
         * @param contentId contentId associate
         * @param likeIt status to notify
         */
        void onVote(String contentId, boolean likeIt);
    }

    /**
     * Adapts vote clicks to the host presenter by forwarding the content id and the new like state
     * to onLikeChanged.
     */
    static class VoteCallbackAdapter implements VoteCallback {

        private ChatPresenter chatHost;

        VoteCallbackAdapter(ChatPresenter chatHost) {
            this.chatHost = chatHost;
        }

        @Override
        public void onVote(String contentId, boolean likeIt) {
            chatHost.onLikeChanged(contentId, likeIt);
        }
    }

    /**
     * Broadcast receiver that cancels the pending play once the cached file exists.
     */
    public static class FileReadyReceiver extends BroadcastReceiver {

        /**
         * Name of the cached file to look up through VideoDownloader.
         */
        private String fileName;
        /**
         * Context and listener are held weakly so a pending broadcast does not keep them alive;
         * once either is cleared, onReceive does nothing.
         */
        private WeakReference<Context> contextRef;
        private WeakReference<VideoViewHolder.VideoStateListener> listenerRef;

        public FileReadyReceiver(String fileName, Context context,
                                 VideoViewHolder.VideoStateListener listener) {
            this.fileName = fileName;
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);

        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own context is replaced by the stored one, and the cache file is
            // looked up with it.
            context = contextRef.get();
            VideoViewHolder.VideoStateListener listener = listenerRef.get();
            if (context != null && listener != null) {
                File file = VideoDownloader.getCacheFile(fileName, context);
                // Cancels the pending play only when the cache file resolves and exists on disk.
                if (file != null && file.exists()) {
                    listener.cancelPendingPlay();
                }

            }
        }
    }
}
