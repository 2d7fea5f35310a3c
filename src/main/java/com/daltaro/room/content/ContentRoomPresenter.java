/*
 * Loads a content room's feed page by page from the room's indexed stream URL and pushes each page
 * to a ContentRoomView. The constructor shows the header and requests the first page immediately.
 * nextPaginationIndex and endReached carry paging state between requests. Response callbacks
 * receive the presenter back as their caller and update that state before calling updateData. Also
 * records room views and tracking pings when the fragment reports it is resumed and visible.
 */
package com.daltaro.room.content;

import com.daltaro.AppUtils;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.net.ContentFeedRequest;
import com.daltaro.net.ContentFeedConfig;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.room.CurrentRoom;

import java.util.List;

/**
 * Provides data for the content room
 */
public class ContentRoomPresenter {

  private ContentRoomView view;
  private ContentRoom room;
  /**
   * One past the pagination index of the last content received, e.g. a last item at 19 makes the
   * next request start from 20.
   */
  private int nextPaginationIndex;
  /**
   * Set when a response has no contents, which stops further next-page requests.
   */
  boolean endReached;
  String indexedStreamUrl;

  public ContentRoomPresenter(ContentRoomView contentRoomFragment, ContentRoom room) {
    this.view = contentRoomFragment;
    this.room = room;
    this.indexedStreamUrl = room.getIndexedStreamURL();

    showRoomHeader();

    loadFirstPage();
  }

  public void loadNextPageIfNeeded(int itemCount, int lastVisibleItemPosition,
      String lastViewedContentId) {
    // -1: no visible item
    if (!endReached && (lastVisibleItemPosition != -1) &&
        !String.valueOf("-100").equalsIgnoreCase(lastViewedContentId)) {
      ContentFeedConfig contentFeedConfig = new ContentFeedConfig();
      // Fetches only when the final adapter item is visible, e.g. itemCount 20 with the last
      // visible at 19 requests from nextPaginationIndex.
      if (lastVisibleItemPosition == itemCount - 1) {
        contentFeedConfig.setFromIndex(nextPaginationIndex).setSize(ContentFeedRequest.DEFAULT_SIZE);
        requestPage(contentFeedConfig);
        // Shows the loading row that the view removes when the page arrives.
        view.addSpinner();
      }
    }
  }

  private void requestPage(ContentFeedConfig contentFeedConfig) {
    // Next-page configs get the URL here, while loadFirstPage sets it inline.
    contentFeedConfig.setUrl(indexedStreamUrl);
    Requests.getContentFeed(new NextPageCallback(this), contentFeedConfig);
  }

  private void showRoomHeader() {
    RoomHeader roomHeader = new RoomHeader(room);

    view.setRoomHeader(roomHeader);
  }

  void loadFirstPage() {
    // With an empty URL nothing is requested, so updateData never runs and the view never attaches
    // its adapter.
    if (!AppUtils.isEmpty(indexedStreamUrl)) {
      ContentFeedConfig contentFeedConfig = new ContentFeedConfig();
      contentFeedConfig.setUrl(indexedStreamUrl).setFromIndex(0).setSize(ContentFeedRequest.DEFAULT_SIZE);
      Requests.getContentFeed(new InitialLoadCallback(this), contentFeedConfig);
    }
  }

  public void trackViewIfVisible(boolean isResumed, boolean isVisibleToUser) {
    if (isResumed && isVisibleToUser) {
      Requests.sendTrackingPing(room.getTracking().getComponentViewTrackingUrls());
      // Runs only when the fragment is both resumed and visible; sends view pings and sets the pay
      // gate screen id to the room id.
      PayGateTracker.getInstance().setScreenId(room.getId());
    }
  }

  public void trackRoomView(boolean isVisibleToUser) {
    if (isVisibleToUser) {
      CurrentRoom.getInstance().setRoomName(room.getId());
    }
  }

  private void handlePage(ViewedContents viewedContents) {
    List<ViewedContent> viewedContentList = viewedContents.getContents();
    // An empty page ends paging but still calls updateData as a non-first page, so the view
    // removes its loading row.
    if (AppUtils.isEmpty(viewedContentList)) {
      endReached = true;
    } else {
      nextPaginationIndex = viewedContents.getLastContent().getPaginationIndex() + 1;
    }
    view.updateData(viewedContentList, false, room.isDescriptionsEnabled());
  }

  static class NextPageCallback extends WeakCallerCallback {

    NextPageCallback(ContentRoomPresenter contentRoomPresenter) {
      super(contentRoomPresenter);
    }

    @Override
    public void onSuccessCalled(Object success, Object weakCaller) {
      applyNextPage((ViewedContents) success, (ContentRoomPresenter) weakCaller);
    }

    public void applyNextPage(ViewedContents viewedContents,
        ContentRoomPresenter contentRoomPresenter) {
      contentRoomPresenter.handlePage(viewedContents);
    }

  }

  static class InitialLoadCallback extends WeakCallerCallback {
    InitialLoadCallback(ContentRoomPresenter contentRoomPresenter) {
      super(contentRoomPresenter);
    }

    @Override
    protected void onSuccessCalled(Object success, Object weakCaller) {
      applyInitialContents((ViewedContents) success, (ContentRoomPresenter) weakCaller);
    }

    protected void applyInitialContents(ViewedContents viewedContents,
        ContentRoomPresenter contentRoomPresenter) {
      // Unlike next pages, an empty first page sets endReached without updating the view.
      List<ViewedContent> initialContents = viewedContents.getContents();
      if (AppUtils.isEmpty(initialContents)) {
        contentRoomPresenter.endReached = true;
      } else {
        // Passes true as the first-page flag, so the view replaces its list and attaches the
        // adapter.
        contentRoomPresenter.view.updateData(initialContents, true,
            contentRoomPresenter.room.isDescriptionsEnabled());
        contentRoomPresenter.nextPaginationIndex =
            viewedContents.getLastContent().getPaginationIndex() + 1;
        contentRoomPresenter.endReached = false;
      }
    }
  }

}
