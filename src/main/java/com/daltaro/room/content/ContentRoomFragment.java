/*
 * Hosts a content room as a paged vertical feed with a toolbar header, an animated swipe indicator
 * and a VIP overlay. The room must be stored in the arguments by setRoom before onCreateView reads
 * it back. The presenter is built in onCreateView, and its constructor at once asks this view for
 * the header and the first page. The presenter then calls back through ContentRoomView: the first
 * updateData attaches the adapter, addSpinner shows a loading row, and later pages replace that
 * row. Scroll stops ask the presenter for the next page, while resume and visibility changes drive
 * tracking.
 */
package com.daltaro.room.content;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.room.RoomReceiver;
import com.daltaro.view.VipAccessOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentRoomFragment extends Fragment implements RoomReceiver<ContentRoom>, ContentRoomView {

  private static final String ROOM_KEY = "ROOM_KEY";

  private RecyclerView contentFeedRecyclerView;
  private ContentRoomAdapter contentRoomAdapter;
  private LinearLayoutManager linearLayoutManager;
  private List<ViewedContent> viewedContents;
  /**
   * Kept because the visibility hint can arrive before the fragment is resumed; onResume reads it.
   */
  private boolean isVisibleToUser;
  private Animatable swipeDrawable;
  private ContentRoomPresenter contentRoomPresenter;
  private TextView toolbarTitle;
  private TextView toolbarDescription;

  public ContentRoomFragment() {
    // Required empty public constructor
  }

  @Override
  public void setRoom(ContentRoom room) {
    Bundle args = new Bundle();
    args.putSerializable(ROOM_KEY, room);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_content_room, container,
        false);
    ContentRoom contentRoom = (ContentRoom) getArguments().getSerializable(ROOM_KEY);

    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    toolbarDescription = (TextView) toolbar.findViewById(R.id.toolbar_description);

    ImageView swipeImageView = (ImageView) rootView.findViewById(R.id.swipe_indicator_top);
    // The drawable must be Animatable; it starts in onResume and stops in onPause.
    swipeDrawable = (Animatable) swipeImageView.getDrawable();

    FrameLayout vipAccessOverlayParent = (FrameLayout) rootView.findViewById(R.id
        .vip_access_overlay);

    // The overlay is given its parent and the room's VIP flag; no reference to it is kept.
    new VipAccessOverlay(vipAccessOverlayParent, contentRoom.isVip());

    contentFeedRecyclerView = (RecyclerView) rootView.findViewById(R.id.content_feed);
    linearLayoutManager = new LinearLayoutManager(getContext());
    contentFeedRecyclerView.setLayoutManager(linearLayoutManager);

    contentRoomAdapter = new ContentRoomAdapter();

    // The presenter constructor calls setRoomHeader on this fragment, so the toolbar text views
    // must be looked up before this line.
    contentRoomPresenter = new ContentRoomPresenter(this, contentRoom);

    contentRoomAdapter = new ContentRoomAdapter();
    contentRoomAdapter = new ContentRoomAdapter();

    return rootView;
  }

  @Override
  public void setRoomHeader(RoomHeader roomHeader) {
    // Applies text, description visibility, then font and colour from the header built by the
    // presenter.
    toolbarTitle.setText(roomHeader.title);

    toolbarDescription.setText(roomHeader.description);
    toolbarDescription.setVisibility(roomHeader.descriptionVisibility);

    UiHelper.applyStyle(toolbarTitle, roomHeader.titleFont, roomHeader.titleColor);
    UiHelper.applyStyle(toolbarDescription, roomHeader.descriptionFont, roomHeader
        .descriptionColor);
  }

  @Override
  public void updateData(List<ViewedContent> viewedContents, boolean isFirstPage,
      boolean isDescriptionApplied) {
    // The first page replaces the list and attaches the adapter; later pages are appended to the
    // existing rows.
    if (isFirstPage) {
      this.viewedContents = viewedContents;
      setAdapterView(viewedContents, isDescriptionApplied);
    } else {
      this.viewedContents.addAll(viewedContents);
      appendAdditionalContentRows(viewedContents, isDescriptionApplied);
    }
  }

  @Override
  public void addSpinner() {
    // Appends the loading row and scrolls to the end so it comes into view.
    contentRoomAdapter.addLoadingRow();
    contentFeedRecyclerView.scrollToPosition(contentRoomAdapter.getItemCount());
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.isVisibleToUser = isVisibleToUser;

    // Before resume only the flag is stored; resumption also guarantees onCreateView has built the
    // adapter and presenter used here.
    if (isResumed()) {
      contentRoomAdapter.setVisibleToUser(isVisibleToUser);

      contentRoomPresenter.trackViewIfVisible(isResumed(), isVisibleToUser);
      contentRoomPresenter.trackRoomView(isVisibleToUser);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume marks this room as current, then pings view tracking only if the fragment is
    // also visible.
    contentRoomPresenter.trackRoomView(true);
    contentRoomPresenter.trackViewIfVisible(isResumed(), isVisibleToUser);
    swipeDrawable.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    swipeDrawable.stop();
  }

  @Override
  public int getItemCount() {
    // Counts the layout manager's items, so it includes the loading row when one is shown.
    return linearLayoutManager.getItemCount();
  }

  /**
   * The adapter is attached only once the first page arrives; each call also registers another
   * scroll listener.
   */
  private void setAdapterView(List<ViewedContent> viewedContents, boolean isDescriptionApplied) {
    this.viewedContents = viewedContents;
    Collection<ContentRoomAdapter.ContentRow> viewedContentRows = new ArrayList<>();
    viewedContentRows.addAll(buildContentRows(viewedContents, isDescriptionApplied));

    contentRoomAdapter.addRows(viewedContentRows);

    contentFeedRecyclerView.setAdapter(contentRoomAdapter);
    contentFeedRecyclerView.addOnScrollListener(new ScrollListener(this));
  }

  private List<ContentRoomAdapter.ContentRow> buildContentRows(List<ViewedContent> viewedContents,
      boolean descriptionsEnabled) {
    List<ContentRoomAdapter.ContentRow> viewedContentRows = new ArrayList<>();
    int size = viewedContents.size();
    // The index restarts at 0 for every batch, so the first item of each page can take the
    // featured layout if it is a featured video.
    for (int i = 0; i < size; i++) {
      viewedContentRows.add(
          new ContentRoomAdapter.ContentRow(viewedContents.get(i), descriptionsEnabled, i));
    }
    return viewedContentRows;
  }

  private void appendAdditionalContentRows(List<ViewedContent> viewedContents,
      boolean descriptionsEnabled) {
    this.viewedContents.addAll(viewedContents);
    // Relies on the spinner the presenter added when requesting this page, so the new rows follow
    // the last content row.
    contentRoomAdapter.removeLoadingRow();
    contentRoomAdapter.addRows(buildContentRows(viewedContents, descriptionsEnabled));
  }

  /**
   * Returns null when nothing has loaded; the result goes to FestivalComponentFacade.getContentId.
   */
  private ViewedContent getLastViewedContent() {
    if ((viewedContents != null) && (viewedContents.size() != 0)) {
      return viewedContents.get(viewedContents.size() - 1);
    } else {
      return null;
    }
  }

  /**
   * Holds the fragment weakly so a listener left on the RecyclerView does not keep a destroyed
   * fragment reachable.
   */
  private static class ScrollListener extends RecyclerView.OnScrollListener {

    private WeakReference<ContentRoomFragment> fragment;

    private ScrollListener(ContentRoomFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // 0: scrolling has stopped
      if (newState == 0) {
        ContentRoomFragment contentRoomFragment = fragment.get();
        if (contentRoomFragment != null) {
          LinearLayoutManager linearLayoutManager = contentRoomFragment.linearLayoutManager;
          // Passes the adapter's item count, the last visible position and the last loaded
          // content's id; the presenter decides whether to fetch.
          contentRoomFragment.contentRoomPresenter.loadNextPageIfNeeded(
              recyclerView.getAdapter().getItemCount(), linearLayoutManager.findLastVisibleItemPosition(),
              FestivalComponentFacade
                  .getContentId(contentRoomFragment.getLastViewedContent()));
        }
      }
    }
  }

  /**
   * A LinearLayout that keeps its parent from intercepting touches, so the gestures stay inside
   * this layout.
   */
  public static class ContentRoomLayout extends LinearLayout {

    public ContentRoomLayout(Context context) {
      super(context);
    }

    public ContentRoomLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      // Returning true claims the whole gesture; parent interception is blocked from ACTION_DOWN
      // until ACTION_UP or ACTION_CANCEL.
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          this.getParent().requestDisallowInterceptTouchEvent(true);
          break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Let the parent intercept touches again once the gesture ends
          this.getParent().requestDisallowInterceptTouchEvent(false);
          break;
      }

      return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Blocks the parent on every intercept check, then keeps the default intercept decision.
      this.getParent().requestDisallowInterceptTouchEvent(true);

      return super.onInterceptTouchEvent(ev);
    }
  }

}
