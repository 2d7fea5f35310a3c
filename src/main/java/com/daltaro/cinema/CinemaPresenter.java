/*
 * Drives the cinema screen's paged content list in two directions: 1 pages above the first item, 2
 * below the last item. start checks the screen template, then initialize stores the stream URL and
 * schedules a first load both ways around the selected item. onScrolled asks for more when the
 * list reaches an edge. loadFeedPage sends a feed request whose PaginationCallback reverses the
 * result and hands it to onPageLoaded, which inserts the items, marks an exhausted end with a
 * "-101" placeholder and strips spinner rows. A Model listener removes deleted content from the
 * view until unregisterListener is called.
 */
package com.daltaro.cinema;

import android.os.Handler;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.cinema.request.FestivalFeedConfig;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.net.TrackingRequest;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CinemaPresenter implements CinemaViewHolderListener {

    CinemaActivityView view;
    Screen.CinemaScreen screen;
    /**
     * Sent with every feed request; set only when initialize receives a viewed content.
     */
    String contentId;
    /**
     * A null value turns loadFeedPage into a no-op, so no paging happens at all.
     */
    String streamUrl;
    private String feedName;
    /**
     * Id of the last content whose view was tracked, used to skip repeated pings for the same
     * item.
     */
    private String lastContentId;

    /**
     * The listener reaches the presenter only through a weak reference, so the Model's
     * registration alone does not keep the presenter reachable.
     */
    private Model.ModelListener modelListener = new ModelEventListener(this);

    public CinemaPresenter(CinemaActivityView view) {
        this.view = view;
    }

    public void setFeedName(String feedName) {
        // An empty name falls back to "main_feed"; the value is sent as each feed request's
        // context.
        this.feedName = AppUtils.isEmpty(feedName) ? "main_feed" : feedName;
    }

    void initialize(ViewedContent viewedContent, String streamUrl) {
        this.streamUrl = streamUrl;

        if (viewedContent != null) {
            contentId = viewedContent.getContent().getId();
            // Delayed task for paging in both directions around selected item.
            new Handler().postDelayed(new DelayedPagingTask(viewedContent, this), 100);
        }

        // Registered even when viewedContent is null; unregisterListener must be called to undo
        // it.
        Model.getInstance().addListener(modelListener, Model.Event.VIEWED_CONTENT_DELETED);
    }

    public void unregisterListener() {
        Model.getInstance().removeListener(modelListener, Model.Event.VIEWED_CONTENT_DELETED);
    }

    public void trackCloseupView() {
        PayGateTracker.getInstance().setScreenId("closeup_view");
    }

    public void onCloseClicked() {
        view.closeActivity();
    }

    /**
     * A null viewed content, or one without a Content, shows a failure toast and the no-content
     * layout; the error text is themed only if start has already stored a screen.
     */
    public void onViewedContentLoaded(ViewedContent viewedContent) {
        if (viewedContent != null && viewedContent.getContent() != null) {
            view.initForViewedContent();
        } else {
            view.showToastContentFail();
            view.initForNoViewedContent();
            if (screen != null) {
                view.applyThemeToErrorText(screen);
            }
        }
    }

    @Override
    public void onUserClicked(User user) {
        view.startUserProfileActivity(user);
    }

    @Override
    public void onContentFocused(Content content) {
        trackContentView(content);
    }

    @Override
    public void onShareClicked(Tracking tracking) {
        trackShare(tracking);
    }

    // Direction 1 pages above the first item, direction 2 below the last item.
    public void onScrolled(int first, int last) {
        // Without connectivity only a toast is shown and no page is requested.
        if (!view.hasConnectivity()) {
            view.showToastInternetNotConnected();
        }
        else {
            int adapterCount = view.getAdapterSize();
            // No request while the adapter reports pagination in progress, when it is empty, or
            // when last is -1.
            if (!view.isAdapterPaginating() && adapterCount >= 1 && last != -1) {
                // The top is checked first, so with first 0, last 4 and five items (a list that
                // fits on screen) only the upward page is requested.
                if (first == 0) {
                    if (!view.hasAdapterReachedTop()) {
                        // The edge item's timestamp anchors the request, and a spinner row goes at
                        // index 0 or at the current end of the adapter.
                        loadFeedPage(view.getAdapterFirstItem().getTimestamp(), 1);
                        view.addSpinner(1, 0);
                    }
                }
                else if (last == adapterCount - 1) {
                    if (!view.hasAdapterReachedBottom()) {
                        loadFeedPage(view.getAdapterLastItem().getTimestamp(), 2);
                        view.addSpinner(2, view.getAdapterSize());
                    }
                }
            }
        }
    }

    public void start(Screen.CinemaScreen screen, ViewedContent viewedContent) {
        // A null screen reports a client error and finishes the activity before initialize, so
        // neither paging nor the Model listener is set up.
        if (screen != null) {
            this.screen = screen;
            view.setTemplate(screen);
        }
        else {
            reportError(TrackingRequest.CLIENT_ERROR_CINEMA_MISSING_TEMPLATE, "Cinema Screen is missing!");
            view.finishActivityWithError();
            return;
        }

        initialize(viewedContent, screen.getStreamUrl());
        view.initRecyclerView(screen);
    }

    void loadFeedPage(long timestamp, int direction) {
        if (streamUrl != null) {
            FestivalFeedConfig requestBuilder = newRequestBuilder(direction);
            requestBuilder.setUrl(streamUrl)
                    .setContext(feedName)
                    .setContentId(contentId);

            // The anchor is excluded from both ranges: with anchor 5000, direction 1 asks from
            // 4999 down to 0 and direction 2 from 5001 up to the current time.
            switch (direction) {
                case 1:
                    requestBuilder.setFromTime(timestamp - 1)
                            .setToTime(0);
                    break;
                case 2:
                    requestBuilder.setFromTime(timestamp + 1)
                            .setToTime(System.currentTimeMillis());
                    break;
                // Any other direction throws before a request is sent.
                default:
                    throw new IllegalArgumentException("Unknown value for CinemaPaginateDirection direction:" + direction);
            }

            Requests.getCinemaFeed(createPaginationCallback(direction, this), requestBuilder);
        }
    }

    // A page shorter than 15 items marks the end; an empty "-101" placeholder row is added there.
    synchronized void onPageLoaded(Collection<ViewedContent> contentList, int direction) {
        switch (direction) {
            case 1:
                // A leftover end placeholder at this edge is removed first so new items are not
                // placed beyond it.
                if ("-101".equals(FestivalComponentFacade.getContentId(view.getAdapterFirstItem()))) {
                    removeEmptyPlaceholder(direction);
                }
                // The whole page is inserted at index 0 as one block, keeping the order the
                // callback produced.
                view.addAllToAdapter(0, contentList);

                // A page of 14 items marks the top reached and puts one placeholder at index 0; a
                // page of 15 leaves upward paging open.
                if (contentList.size() < 15) {
                    view.setAdapterReachedTop();

                    ViewedContent empty = ViewedContent.getEmptyViewedContent("-101", "empty");
                    view.addToAdapter(0, empty);
                }
                break;
            case 2:
                if ("-101".equals(FestivalComponentFacade.getContentId(view.getAdapterLastItem()))) {
                    removeEmptyPlaceholder(direction);
                }
                view.addAllToAdapter(contentList);
                if (contentList.size() < 15) {
                    view.setAdapterReachedBottom();

                    ViewedContent empty = ViewedContent.getEmptyViewedContent("-101", "empty");
                    view.addToAdapter(empty);
                }
                break;
            default:
                break;
        }

        // Spinners are removed after every page, including an unrecognised direction.
        removeSpinners();
    }

    public void trackContentView(Content content) {
        // The content id must be non-null; lastContentId is updated even when the content has no
        // tracking.
        if (!content.getId().equals(lastContentId)) {
            lastContentId = content.getId();
            Tracking tracking = content.getTracking();
            if (tracking != null) {
                // Videos ping view-progress URLs with 0 percent, 0 view time and the video's
                // duration; other types ping view-start URLs.
                if ("video".equals(content.getType())) {
                    Video video = content.getVideo();
                    Requests.sendTrackingPing(new TrackingBuilder()
                            .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                            .addTrackingMacro("%%PERCENTAGE%%", String.valueOf(0))
                            .addTrackingMacro("%%VIEW_TIME%%", String.valueOf(0))
                            .addTrackingMacro("%%VIDEO_LENGTH%%", String.valueOf(video.getDuration()))
                            .prepareTrackingUrls(tracking.getViewProgress()));
                }
                else {
                    Requests.sendTrackingPing(new TrackingBuilder()
                            .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                            .prepareTrackingUrls(tracking.getViewStart()));
                }
            }
        }
    }

    public void trackCloseTap() {
        // Relies on start having stored a screen; screen is read without a null check.
        Tracking tracking = screen.getClose().getTracking();
        if (tracking != null) {
            Requests.sendTrackingPing(new TrackingBuilder()
                    .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                    .prepareTrackingUrls(tracking.getButtonTap()));
        }
    }

    static PaginationCallback createPaginationCallback(int direction, CinemaPresenter presenter) {
        return new PaginationCallback(direction, presenter);
    }

    /**
     * The direction argument is ignored; each call returns a fresh config.
     */
    static FestivalFeedConfig newRequestBuilder(int direction) {
        return new FestivalFeedConfig();
    }

    static void reportError(int errorCode, String label) {
        Requests.sendTrackingPingForAppError(errorCode, label);
    }

    public void trackShare(Tracking tracking) {
        if (tracking != null) {
            Requests.sendTrackingPing(new TrackingBuilder()
                    .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                    .prepareTrackingUrls(tracking.getShare()));
        }
    }

    /**
     * Only the first "-101" row found is removed, scanning forward from index 0 for direction 1 or
     * backward from the last index for direction 2.
     */
    void removeEmptyPlaceholder(int direction) {
        int adapterCount = view.getAdapterSize();
        int loopStartValue;
        int delta;

        switch (direction) {
            case 1:
                loopStartValue = 0;
                delta = 1;
                break;
            case 2:
                loopStartValue = adapterCount - 1;
                delta = -1;
                break;
            default:
                throw new IllegalArgumentException("direction must be above or below");
        }

        // The two bounds let one loop serve both directions: with 10 items and direction 2, i runs
        // 9, 8, … and stops at -1; an empty adapter runs no iteration.
        for (int i = loopStartValue; i < adapterCount && i > -1; i += delta) {
            if ("-101".equals(view.getContentIdAtIndex(i))) {
                view.removeFromAdapter(i);
                break;
            }
        }
    }

    private void removeSpinners() {
        int adapterCount = view.getAdapterSize();
        for (int i = 0; i < adapterCount; ++i) {
            if ("spinner".equals(view.getContentTypeAtIndex(i))) {
                view.removeFromAdapter(i);
                // After a removal the next item shifts into index i, so both count and i step
                // back: spinners at 0 and 1 give i = 0, remove, i = -1, then i = 0 checks the
                // former index 1.
                --adapterCount;
                --i;
            }
        }
    }

    /**
     * Loads one page each way anchored on the selected item's timestamp, but only if the presenter
     * is still reachable.
     */
    static class DelayedPagingTask implements Runnable {

        ViewedContent content;

        private WeakReference<CinemaPresenter> presenter;

        DelayedPagingTask(ViewedContent content, CinemaPresenter presenter) {
            this.content = content;
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            CinemaPresenter obj = presenter.get();
            if (obj != null) {
                obj.loadFeedPage(content.getTimestamp(), 1);
                obj.loadFeedPage(content.getTimestamp(), 2);
            }
        }
    }

    /**
     * Keeps the direction captured at request time so the result is inserted at the matching edge
     * of the list.
     */
    static class PaginationCallback extends WeakCallerCallback<ViewedContents, CinemaPresenter> {

        private int direction;

        PaginationCallback(int direction, CinemaPresenter presenter) {
            super(presenter);
            this.direction = direction;
        }

        @Override
        public void onSuccessCalled(ViewedContents object, CinemaPresenter presenter) {
            List<ViewedContent> contents = object.getContents();
            // The returned list is reversed before insertion, so the adapter receives the items in
            // the opposite order to the response.
            Collections.reverse(contents);
            presenter.onPageLoaded(contents, direction);
        }

        @Override
        public void onFailureCalled(ApiException exception, CinemaPresenter presenter) {
            super.onFailureCalled(exception, presenter);
            // After the base failure handling, the view deletes its "-100" content row.
            presenter.view.deleteContent("-100");
        }
    }

    static class ModelEventListener implements Model.ModelListener {

        final WeakReference<CinemaPresenter> presenter;

        ModelEventListener(CinemaPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event eventTag, Object object) {
            CinemaPresenter presenter = this.presenter.get();
            // Only deletion events are handled; the payload is cast to ViewedContent and its
            // content id is removed from the view.
            if (presenter != null && eventTag.equals(Model.Event.VIEWED_CONTENT_DELETED)) {
                ViewedContent deletedItem = (ViewedContent) object;
                presenter.view.deleteContent(deletedItem.getContent().getId());
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event eventTag, Throwable error) {
            // Failures for the deletion event are passed to AppUtils.handleError only while the
            // presenter is still reachable.
            if (presenter.get() != null && eventTag.equals(Model.Event.VIEWED_CONTENT_DELETED)) {
                AppUtils.handleError(error);
            }
        }
    }

}
