/*
 * Drives a chat feed screen. It takes the feed type and upvote setting from the feed name, sets up
 * the ChatView, and loads feeds when it receives EventBus events on channel 0. Requests go through
 * Requests.getFestivalFeed with a FestivalFeedConfig. Static callbacks hold the presenter weakly
 * and pass results to onInitialFeed, onFeedPage or onPollResult, which push items into the view
 * and advance latestTimestamp under lock. For feeds other than live chat, a runnable posted on a
 * Handler polls for items newer than latestTimestamp, and each poll result or failure schedules
 * the next one. destroy unregisters from the event bus and the model.
 */
package com.daltaro.chat;

import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Pair;

import com.daltaro.AppUtils;
import com.daltaro.FlagStore;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.ReplyClickListener;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.TotalEngagements;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.net.FestivalFeedRequest;
import com.daltaro.net.FestivalFeedConfig;
import com.daltaro.net.Requests;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.utils.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatPresenter implements EventBus.EventListener
{
    /**
     * Feed type codes. The initial value 0 remains for names that match none of the three.
     */
    private static final int MAIN_FEED = 1;
    private static final int LIVE_FEED = 2;
    private static final int LIKED_POSTS_FEED = 4;

    /**
     * Set from each EventBus payload and null until the first event; fetchFeed and pollNewer send
     * it as the request URL.
     */
    String feedUrl;
    NewItemButton newItemButton;
    ChatView view;

    /**
     * A Handler created with no arguments binds to the looper of the constructing thread, so poll
     * runnables run on that thread.
     */
    private Handler handler = new Handler();
    private boolean paused;
    /**
     * Newest item timestamp seen so far; the refresh and poll ranges are built from it. It is
     * 64-bit, so reads and writes go through lock to avoid torn values across threads.
     */
    private long latestTimestamp;
    private EventBus refreshManager;
    private Model model;
    private Model.ModelListener modelListener = new ModelEventListener(this);
    private int feedType = 0;
    private Object lock = new Object();
    private String upvoteType;
    private String feedName;
    private ReplyClickListener requestHandle;
    /**
     * Stays null for live chat; schedulePoll and stopPolling skip live chat, so it is never posted
     * in that case.
     */
    private PollRunnable pollTask;

    /**
     * Order matters: feedType must be set before initButtons reads it. Registering with the bus
     * and the model here keeps references that only destroy releases.
     */
    public ChatPresenter(final ChatView view, final String feedName)
    {
        this.view = view;
        this.feedName = feedName;
        setFeedType(feedName);
        refreshManager = EventBus.getInstance();
        refreshManager.register(0, this);
        model = Model.getInstance();
        model.addListener(modelListener, Model.Event.VIEWED_CONTENT_CHANGED_VOTE);
        model.addListener(modelListener, Model.Event.VIEWED_CONTENT_DELETED);
        loadNewItemButton();
        initList();
        initButtons();
        startPolling();
    }

    /**
     * Only picks between the feed view and the empty view again; it does not restart polling.
     */
    public void resume()
    {
        updateViewState();
    }

    public void destroy()
    {
        refreshManager.unregister(0, this);
        model.removeListener(modelListener);
    }

    public void setRequestHandle(final ReplyClickListener requestHandle)
    {
        this.requestHandle = requestHandle;
    }

    public ReplyClickListener getRequestHandle()
    {
        return requestHandle;
    }

    public int getFeedType()
    {
        return feedType;
    }

    /**
     * The tracking ping is sent first in every case. Live chat only scrolls to the top. Other
     * feeds fetch with direction 2, fromTime now and toTime latestTimestamp, at the extended size,
     * and the result reaches onFeedPage as refresh type 2. Loading is hidden at once, not when the
     * result arrives.
     */
    public void onRefreshClicked()
    {
        Requests.sendTrackingPing(newItemButton.getTracking().getButtonTap());
        if(feedType == LIVE_FEED)
        {
            view.scrollToTop();
        }
        else
        {
            final FestivalFeedConfig config = new FestivalFeedConfig();
            synchronized(lock)
            {
                config.setDirection(2)
                    .setFromTime(System.currentTimeMillis())
                    .setToTime(latestTimestamp).setSize(FestivalFeedRequest.EXTENDED_SIZE);
            }

            fetchFeed(2, config);
        }

        view.hideLoading();
    }

    /**
     * Only creates the runnable. Nothing is posted until schedulePoll runs, either through
     * requestRefresh or after a poll result.
     */
    void startPolling()
    {
        if(!isLiveChat())
        {
            createPoll();
        }
    }

    void createPoll()
    {
        pollTask = new PollRunnable(this);
    }

    public boolean isPaused()
    {
        return paused;
    }

    public String getUpvoteType()
    {
        return upvoteType;
    }

    private void setUpvoteType(final String upvoteType)
    {
        this.upvoteType = upvoteType;
    }

    void showMessage(String contentId)
    {
        view.getFeedAdapter().removeItemById(contentId);
    }

    /**
     * Overwrites any URL in config with feedUrl. The callback carries fetchDirection, which
     * onFeedPage later uses as the refresh type, and it has no tracking URL.
     */
    public void fetchFeed(int fetchDirection, FestivalFeedConfig config)
    {
        config.setUrl(feedUrl);
        Requests.getFestivalFeed(new FeedPageCallback(fetchDirection, this, null), config);
    }

    public void stopPolling()
    {
        if(!isLiveChat())
        {
            handler.removeCallbacks(pollTask);
        }
    }

    public void requestRefresh()
    {
        schedulePoll();
    }

    /**
     * With nothing stored (0), the range starts now and toTime is 0. With a stored value, toTime
     * becomes now only if the URL's direction flag is set. Example: stored 1000 with the flag set
     * gives (1000, now); with the flag unset it gives (1000, 0).
     */
    Pair<Long, Long> getCachedTimestamps(final String feedUrl)
    {
        long fromTimestamp = UserPreferences.getInstance().getLongPreference(feedUrl);
        long toTimestamp = 0;
        if(fromTimestamp == 0)
        {
            fromTimestamp = System.currentTimeMillis();
        }
        else if(UserPreferences.getInstance().isDirection(feedUrl))
        {
            toTimestamp = System.currentTimeMillis();
        }
        return new Pair<>(fromTimestamp, toTimestamp);
    }

    /**
     * Removing any pending post first keeps at most one poll queued, so repeated calls push the
     * next poll back to 5000 ms after the latest call instead of stacking polls.
     */
    void schedulePoll()
    {
        if(!isLiveChat())
        {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, DateUtils.SECOND_IN_MILLIS * 5);
        }
    }

    /**
     * The liked-posts feed is never polled, and because nothing reschedules here, polling ends for
     * it. While the view reports newer items pending, the fetch is skipped and retried in five
     * seconds. Otherwise the range starts at latestTimestamp + 1 so the newest known item is left
     * out; for example, 5000 asks from 5001 up to now.
     */
    private void pollNewer()
    {
        if(feedType != LIKED_POSTS_FEED)
        {
            if(view.hasNewer())
            {
                schedulePoll();
            }
            else
            {
                final FestivalFeedConfig config = new FestivalFeedConfig();
                synchronized(lock)
                {
                    config.setDirection(3)
                        .setUrl(feedUrl)
                        .setFromTime(latestTimestamp + 1)
                        .setToTime(System.currentTimeMillis())
                        .setSize(FestivalFeedRequest.CHECK_NEW_CONTENT_SIZE);
                }
                Requests.getFestivalFeed(new PollCallback(this), config);
            }
        }
    }

    /**
     * The cast throws if the view's adapter is not a ChatAdapter. An empty id or list returns
     * before the flag is stored. Likes are clamped at zero, and only the first item with a
     * matching id changes. The row position adds the size of the pending contents; for example, a
     * match at index 2 with 3 pending gives position 5.
     */
    public void onLikeChanged(String id, boolean isLiking)
    {
        final ChatAdapter adapter = (ChatAdapter)view.getRecyclerView().getAdapter();
        final List<ViewedContent> items = adapter.getContents();
        if(AppUtils.isEmpty(id) || AppUtils.isEmpty(items))
        {
            return;
        }

        FlagStore.getInstance().putBoolean(id, isLiking);
        int length = items.size();
        ViewedContent item;
        for(int i = 0; i < length; i++)
        {
            item = items.get(i);
            if(id.equals(item.getContent().getId()))
            {
                final TotalEngagements t = item.getTotalEngagements();
                int newLikes = Math.max(t.getLikes() + (isLiking ? 1 : -1), 0);
                t.setLikes(newLikes);
                item.getViewerEngagements().setLiking(isLiking);
                int position = i + adapter.getPendingContents().size();
                view.updateLikeCount(position, newLikes);
                if(isLiking)
                {
                    view.setLiked(position);
                }
                else
                {
                    view.setUnliked(position);
                }

                return;
            }
        }
    }

    /**
     * Flips the viewer's like state. It sends the new value with an empty creator id and the room
     * id as the event id, then updates the item locally without waiting for a response.
     */
    private void voteContent(final ViewedContent item)
    {
        String contentId = item.getContent().getId();
        String eventId = item.getContent().getRoomId();
        String creatorId = "";
        boolean isLiking;
        if(!item.getViewerEngagements().isLiking())
        {
            isLiking = true;
        }
        else
        {
            isLiking = false;
        }
        VoteContentRequest.sendVoteContentRequest(contentId, creatorId, eventId, isLiking);
        item.getViewerEngagements().setLiking(isLiking);
        view.updateItem(item);
    }

    /**
     * Handles only channel 0 events whose type is not empty. The payload type becomes the feed URL
     * and the source becomes the tracking URL. A visible payload means the liked-posts feed with
     * direction 4. Otherwise it is the main feed, with direction 4 if the URL's stored direction
     * flag is set and 3 if not. The result goes to onInitialFeed.
     */
    @Override
    public void onEvent(final int type, final EventBus.EventPayload payload)
    {
        if(type != 0 || payload == null || AppUtils.isEmpty(payload.getType()))
        {
            return;
        }
        feedUrl = payload.getType();
        final String trackingUrl = payload.getSource();
        int direction;
        if(payload.isVisible())
        {
            feedType = LIKED_POSTS_FEED;
            view.hideLoading();
            direction = 4;
        }
        else
        {
            feedType = MAIN_FEED;
            if (UserPreferences.getInstance().isDirection(feedUrl))
            {
                direction = 4;
            }
            else
            {
                direction = 3;
            }
        }

        // A new feed starts here, so the newest timestamp from the previous feed must not limit
        // the next poll.
        latestTimestamp = 0L;
        Pair<Long, Long> pair = getTimeRange(payload.getDetail(), feedUrl);
        final FestivalFeedConfig config = new FestivalFeedConfig();
        config.setDirection(direction)
            .setUrl(feedUrl)
            .setFromTime(pair.first).setToTime(pair.second).setSize(FestivalFeedRequest.DEFAULT_SIZE);
        Requests.getFestivalFeed(new FeedRefreshCallback(this, trackingUrl), config);
    }

    /**
     * An explicit feed time becomes fromTime with toTime 0; Long.valueOf throws
     * NumberFormatException if the string is not numeric. With no time given, the cached range for
     * the URL is used.
     */
    private Pair<Long, Long> getTimeRange(String feedTime, String feedUrl)
    {
        Long fromDate;
        Long toDate = 0L;
        if(AppUtils.isEmpty(feedTime))
        {
            Pair<Long, Long> pair = getCachedTimestamps(feedUrl);
            fromDate = pair.first;
            toDate = pair.second;
        }
        else
        {
            fromDate = Long.valueOf(feedTime);
        }
        return new Pair<>(fromDate, toDate);
    }

    /**
     * Unknown names leave feedType at 0 and turn upvotes off. A switch on a null String throws
     * NullPointerException.
     */
    private void setFeedType(final String feedName)
    {
        switch(feedName)
        {
            case "main_feed":
                feedType = MAIN_FEED;
                setUpvoteType(ComponentFacade.getMainForumScreen().getChatFeed().getUpvoteType());
                break;
            case "livechat":
                feedType = LIVE_FEED;
                setUpvoteType(ComponentFacade.getVipForumScreen().getChatFeed().getUpvoteType());
                break;
            case "liked_posts":
                feedType = LIKED_POSTS_FEED;
                setUpvoteType(ComponentFacade.getUpvotedPostsScreen().getChatFeed().getUpvoteType());
                break;
            default:
                setUpvoteType("off");
        }
    }

    /**
     * Live chat and unknown feeds (type 0) get the empty view.
     */
    void updateViewState()
    {
        if(feedType == MAIN_FEED || feedType == LIKED_POSTS_FEED)
        {
            view.showFeedView();
        }
        else
        {
            view.showEmptyView();
        }
    }

    private void loadNewItemButton()
    {
        // Always taken from the main forum screen's feed, whatever the feed type.
        newItemButton = ComponentFacade.getMainForumScreen().getChatFeed().getNewItemButton();
        view.setNewItemButton(newItemButton);
    }

    private void initList()
    {
        view.initRecycler();
    }

    private void initButtons()
    {
        if(feedType == LIVE_FEED)
        {
            view.enableLiveMode();
        }
        else
        {
            view.disableLiveMode();
        }
    }

    /**
     * Checks the name rather than feedType; it matches exactly the name that setFeedType maps to
     * LIVE_FEED.
     */
    private boolean isLiveChat()
    {
        return "livechat".equals(feedName);
    }

    /**
     * Action id 0 toggles the like, 1 flags the item and 2 deletes it; any other id is ignored.
     */
    public void onContentAction(final ViewedContent item, final int actionId)
    {
        switch(actionId)
        {
            case 0:
                voteContent(item);
                break;
            case 1:
                flagContent(item);
                break;
            case 2:
                deleteContent(item);
                break;
        }
    }

    private void deleteContent(final ViewedContent comment)
    {
        // The delete response is ignored, and the view is told through showError with the id at
        // once.
        Requests.delete(new Requests.IgnoredCallback<>(), comment.getContent().getId());
        view.showError(comment.getContent().getId());
    }

    private void flagContent(final ViewedContent contentItem)
    {
        // As with delete, the flag request's response is ignored and the row is marked flagged
        // right away.
        NetworkResources resources = ComponentFacade.getNetworkResources();
        Requests.flag(new Requests.IgnoredCallback<>(), contentItem.getContent().getId(),
            resources.getContentFlagURL());
        view.markContentFlagged(contentItem);
    }

    /**
     * Keeps the maximum, so the timestamp never moves backwards: items at 300, 900 and 500 over a
     * current 600 leave 900.
     */
    void updateLatestTimestamp(final Iterable<ViewedContent> newItems)
    {
        synchronized(lock)
        {
            long timestamp;
            for(ViewedContent chatItem : newItems)
            {
                timestamp = chatItem.getTimestamp();
                if(timestamp > latestTimestamp)
                {
                    latestTimestamp = timestamp;
                }
            }
        }
    }

    /**
     * Synchronized on the presenter itself, not on lock. Type 1 inserts after the view's current
     * items, type 2 appends and scrolls to index 0 when exactly one item arrives in a non-empty
     * list, and types 3 and 4 replace the feed through the feed adapter. Other types change
     * nothing. Every call then removes the item with id "-100".
     */
    public synchronized void handleFeedResult(List<ViewedContent> newItems, final int refreshType)
    {
        switch(refreshType)
        {
            case 1:
                if(view.getItems() != null)
                {
                    view.insertItems(view.getItems().size(), newItems);
                }
                break;

            case 2:
                view.appendItems(newItems);
                if(newItems.size() == 1 && !view.isListEmpty())
                {
                    view.scrollTo(0);
                }
                break;

            case 3:
            case 4:
                view.getFeedAdapter().replaceFeed(newItems, refreshType);
                break;
        }
        showMessage("-100");
    }

    /**
     * Under 15 items, loading is hidden and the type is kept. Over 15, the type becomes 3, a full
     * replace. Exactly 15 keeps the type without hiding loading. Example: 20 items on type 2 gives
     * 3.
     */
    public int resolveViewType(int listSize, int viewType)
    {
        if(listSize < 15)
        {
            view.hideLoading();
        }
        else if(listSize > 15)
        {
            viewType = 3;
        }
        return viewType;
    }

    /**
     * For each new item, the first current item with the same content id drops the new item and
     * removes the view row at that index. i and the size then step back by one so the element
     * shifted into slot i is not skipped. A new item with a null id is kept.
     */
    public void removeDuplicates(final List<ViewedContent> currentList, List<ViewedContent> newContentList)
    {
        for(int i = 0, newContentSize = newContentList.size(); i < newContentSize; i++)
        {
            final ViewedContent chatItem = newContentList.get(i);
            for(int j = 0, currentSize = currentList.size(); j < currentSize; j++)
            {
                final ViewedContent currentItem = currentList.get(j);
                String itemId = FestivalComponentFacade.getContentId(chatItem);
                String currentItemId = FestivalComponentFacade.getContentId(currentItem);
                if(itemId == null)
                {
                    break;
                }
                else if(currentItemId != null && itemId.equals(currentItemId))
                {
                    newContentList.remove(chatItem);
                    view.removeItem(j);
                    i--;
                    newContentSize--;
                    break;
                }
            }
        }
    }

    /**
     * Always replaces the feed (type 3), whatever direction was requested. latestTimestamp
     * advances afterwards, and the tracking ping is sent only after the view is updated.
     */
    void onInitialFeed(final ViewedContents viewedContents, final String trackingUrl)
    {
        updateViewState();
        final List<ViewedContent> contentList = viewedContents.getContents();
        view.setItems(contentList);
        handleFeedResult(contentList, 3);
        updateLatestTimestamp(contentList);
        if(!AppUtils.isEmpty(trackingUrl))
        {
            Requests.sendTrackingPing(trackingUrl);
        }
    }

    /**
     * Only type 2 pages go through resolveViewType, so a large refresh turns into a replace: 30
     * items from onRefreshClicked replace the feed instead of being appended.
     */
    void onFeedPage(final int refreshType, final ViewedContents viewedContents, final String trackingUrl)
    {
        final List<ViewedContent> contentList = viewedContents.getContents();
        int newType;
        if(refreshType == 2)
        {
            newType = resolveViewType(contentList.size(), refreshType);
        }
        else
        {
            newType = refreshType;
        }
        view.setItems(contentList);
        handleFeedResult(contentList, newType);
        updateLatestTimestamp(contentList);
        if(!AppUtils.isEmpty(trackingUrl))
        {
            Requests.sendTrackingPing(trackingUrl);
        }
    }

    /**
     * latestTimestamp advances before the view is touched, so the next poll starts after these
     * items. New items are shown directly only when the list is empty; otherwise only the loading
     * indicator appears. The next poll is scheduled whatever the outcome.
     */
    void onPollResult(final ViewedContents viewedContents)
    {
        final List<ViewedContent> contentList = viewedContents.getContents();

        updateLatestTimestamp(contentList);
        view.setItems(contentList);
        if(!AppUtils.isEmpty(contentList))
        {
            if(view.isListEmpty())
            {
                handleFeedResult(contentList, 2);
            }
            else
            {
                view.showLoading();
            }
        }
        schedulePoll();
    }

    /**
     * Failures still reschedule, so polling continues after request errors.
     */
    static class PollCallback extends WeakCallerCallback
    {
        PollCallback(final ChatPresenter chatPresenter)
        {
            super(chatPresenter);
        }

        @Override
        public void onSuccessCalled(Object viewedContents, Object chatPresenter)
        {
            onContentsLoaded((ViewedContents)viewedContents, (ChatPresenter)chatPresenter);
        }

        public void onContentsLoaded(final ViewedContents viewedContents, final ChatPresenter chatPresenter)
        {
            chatPresenter.onPollResult(viewedContents);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object chatPresenter)
        {
            onLoadFailed(exception, (ChatPresenter)chatPresenter);
        }

        public void onLoadFailed(final ApiException exception, final ChatPresenter chatPresenter)
        {
            super.onFailureCalled(exception, chatPresenter);
            chatPresenter.schedulePoll();
        }
    }

    /**
     * page holds the fetch direction, which becomes the refresh type. On failure the "-100" item
     * is still removed.
     */
    static class FeedPageCallback extends WeakCallerCallback
    {
        String trackingUrl;
        private int page;

        FeedPageCallback(int page, ChatPresenter chatPresenter, String trackingUrl)
        {
            super(chatPresenter);
            this.page = page;
            this.trackingUrl = trackingUrl;
        }

        @Override
        public void onSuccessCalled(Object viewedContents, Object chatPresenter)
        {
            onPageLoaded((ViewedContents)viewedContents, (ChatPresenter)chatPresenter);
        }

        public void onPageLoaded(final ViewedContents viewedContents, final ChatPresenter chatPresenter)
        {
            chatPresenter.onFeedPage(page, viewedContents, trackingUrl);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object chatPresenter)
        {
            onPageFailed(exception, (ChatPresenter)chatPresenter);
        }

        public void onPageFailed(final ApiException exception, final ChatPresenter chatPresenter)
        {
            super.onFailureCalled(exception, chatPresenter);
            chatPresenter.showMessage("-100");
        }
    }

    /**
     * Overrides only success, so failures get WeakCallerCallback's default handling.
     */
    static class FeedRefreshCallback extends WeakCallerCallback
    {
        private String trackingUrl;

        FeedRefreshCallback(final ChatPresenter chatPresenter, final String trackingUrl)
        {
            super(chatPresenter);
            this.trackingUrl = trackingUrl;
        }

        @Override
        protected void onSuccessCalled(Object viewedContents, Object chatPresenter)
        {
            onRefreshLoaded((ViewedContents)viewedContents, (ChatPresenter)chatPresenter);
        }

        protected void onRefreshLoaded(final ViewedContents viewedContents, final ChatPresenter chatPresenter)
        {
            chatPresenter.onInitialFeed(viewedContents, trackingUrl);
        }
    }

    /**
     * Holds the presenter weakly so a queued poll does not keep a discarded presenter alive. Once
     * it has been collected, a run does nothing and schedules no further poll.
     */
    private static class PollRunnable implements Runnable
    {
        WeakReference<ChatPresenter> presenterRef;

        private PollRunnable(final ChatPresenter presenter)
        {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run()
        {
            ChatPresenter presenter = presenterRef.get();
            if(presenter != null)
            {
                presenter.pollNewer();
            }
        }
    }

    /**
     * Held weakly so the Model's listener list does not keep the presenter alive. extras is cast
     * to ViewedContent for both handled events.
     */
    private static class ModelEventListener implements Model.ModelListener
    {
        WeakReference<ChatPresenter> presenterRef;

        private ModelEventListener(final ChatPresenter presenter)
        {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(final Model model, final Model.Event type, final Object extras)
        {
            ChatPresenter presenter = presenterRef.get();
            if(presenter != null)
            {
                if(type == Model.Event.VIEWED_CONTENT_CHANGED_VOTE)
                {
                    ViewedContent item = (ViewedContent)extras;
                    presenter.view.updateItem(item);
                }
                if(type == Model.Event.VIEWED_CONTENT_DELETED)
                {
                    ViewedContent item = (ViewedContent)extras;
                    presenter.view.showError(item.getContent().getId());
                }
            }
        }

        /**
         * Model failures are ignored.
         */
        @Override
        public void onModelFailure(final Model model, final Model.Event type, final Throwable throwable)
        {

        }
    }
}
