/*
 * Decides which rooms the vertical pager shows and which page is selected. On construction it
 * loads the top navigation room from ComponentFacade and selects page 1. While subscribed, room
 * changes from WindowNavigationMediator become the bottom room, or remove it when a room has no
 * handler class, and page changes become page selections. Errors from building room fragments are
 * reported through a tracking ping instead of being thrown. Back presses first return to page 1
 * and fall through to the default back action only from page 1.
 */
package com.daltaro.verticalswipe;

import android.util.Log;

import com.daltaro.AppUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.TrackingRequest;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class VerticalSwipePresenter {

    private VerticalSwipeView view;
    /**
     * Null until the first subscribe, so subscribe must run before unsubscribe. Each subscribe
     * builds a fresh composite, and unsubscribe disposes it.
     */
    io.reactivex.disposables.CompositeDisposable subscriptions;
    private RoomChangeHandler roomChangeHandler;
    private PageSelectionHandler pageSelectionHandler;

    public VerticalSwipePresenter(VerticalSwipeView view) {
        this.view = view;
        roomChangeHandler = new RoomChangeHandler(this);
        pageSelectionHandler = new PageSelectionHandler(this);
        // The view must already have its pager and adapter, since both calls act on them during
        // construction.
        loadTopNavigation();
        view.setSelectedPage(1);
    }

    public void showInitialView(boolean isRevealAnimationNeeded) {
        if (isRevealAnimationNeeded) {
            view.startRevealAnimation();
        } else {
            view.showViewPager();
        }
    }

    public void subscribe() {
        WindowNavigationMediator navigationMediator = WindowNavigationMediator.getInstance();
        io.reactivex.disposables.Disposable roomSubscription = navigationMediator.addRoomChangeListener(roomChangeHandler);
        io.reactivex.disposables.Disposable pageSubscription = navigationMediator.subscribeToPageChanges(pageSelectionHandler);

        subscriptions = new io.reactivex.disposables.CompositeDisposable();
        subscriptions.add(roomSubscription);
        subscriptions.add(pageSubscription);
    }

    public void unsubscribe() {
        subscriptions.dispose();
    }

    public void handleBack() {
        int currentPage = view.getSelectedPage();
        // Page 1 is home: from page 0 or 2, back returns to page 1, and only from page 1 does it
        // leave.
        if (currentPage != 1) {
            view.setSelectedPage(1);
        } else {
            view.navigateBack();
        }
    }

    void loadTopNavigation() {
        Room room = ComponentFacade.getTopNavigation();
        // With no top navigation room, nothing is set, and the adapter reports zero pages.
        if (room != null) {
            Class<?> roomViewClass = getRoomViewClass(room);
            room.setOrientation(Room.Orientation.TOP);
            try {
                view.setTopRoomView(roomViewClass, room);
            } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
                // Instantiation or cast failures are sent as an error tracking ping with the stack
                // trace, so a broken top room leaves the pager without it instead of crashing.
                AppUtils.sendErrorTrackingPing(300, Log.getStackTraceString(e));
            }
        }
    }

    void showBottomRoom(Room room) {
        Class<?> roomViewClass = getRoomViewClass(room);
        // A room with no handler class clears page 2 instead of building a fragment.
        if (roomViewClass == null) {
            view.removeRoomView();
            // Skip loading view creation.
        } else {
            room.setOrientation(Room.Orientation.BOTTOM);
            showRoomView(roomViewClass, room);
        }
    }

    Class<?> getRoomViewClass(Room room) {
        return room.getHandler();
    }

    private void showRoomView(Class<?> roomViewClass, Room room) {
        try {
            view.setRoomView(roomViewClass, room);
        } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
            AppUtils.sendErrorTrackingPing(300, Log.getStackTraceString(e));
        }
    }

    void selectPage(int pageId) {
        view.setSelectedPage(pageId);
    }

    /**
     * Listener for deep link data
     */
    public static class DeepLinkListener implements Branch.BranchReferralInitListener {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            // params are the deep linked params associated with the link that the user clicked before showing up
            if (error == null) {
                // A missing "deeplink" parameter yields "", which the emptiness check below skips.
                final String deepLink = referringParams.optString("deeplink", "");
                if (!AppUtils.isEmpty(deepLink)) {
                    WindowNavigationMediator.getInstance().publishExternalLink(deepLink);
                }
            } else {
                // Branch errors are reported and no link is published.
                AppUtils.sendErrorTrackingPing(TrackingRequest.CLIENT_ERROR_FAILED_TO_INIT_BRANCH_IO, error.getMessage());
            }
        }
    }

    /**
     * Casts each room-change item to Room and shows it as the bottom room.
     */
    static class RoomChangeHandler implements io.reactivex.functions.Consumer {

        private VerticalSwipePresenter presenter;

        @Override
        public void accept(Object o) throws Exception {
            onRoomChanged((Room) o);
        }

        RoomChangeHandler(VerticalSwipePresenter presenter) {
            this.presenter = presenter;
        }

        public void onRoomChanged(Room room) throws Exception {
            presenter.showBottomRoom(room);
        }
    }

    /**
     * Casts each page-change item to Integer, which is unboxed into the page index to select.
     */
    static class PageSelectionHandler implements io.reactivex.functions.Consumer {

        private VerticalSwipePresenter presenter;

        @Override
        public void accept(Object o) throws Exception {
            onPageSelected((Integer) o);
        }

        PageSelectionHandler(VerticalSwipePresenter presenter) {
            this.presenter = presenter;
        }

        public void onPageSelected(Integer pageId) throws Exception {
            presenter.selectPage(pageId);
        }
    }
}
