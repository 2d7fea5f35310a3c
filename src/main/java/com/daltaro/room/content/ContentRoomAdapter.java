/*
 * Shows a content room's feed as a RecyclerView list of rows, where each row is a content item in
 * either the described or the featured layout, or a single loading placeholder. Rows arrive in
 * batches through addRows. During a page request, addLoadingRow appends a placeholder at the end
 * and removeLoadingRow takes it off again. Each time a content row is bound, its tracking data and
 * id go to a DeferredTracker, and setVisibleToUser switches that tracker's readiness.
 */
package com.daltaro.room.content;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.adapters.viewholders.LoadingViewHolder;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.room.content.a.ContentViewHolder;
import com.daltaro.utils.DeferredTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for the content room fragment - handles displaying the content rows and the loading row
 * at the bottom
 */
public class ContentRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Index in this list is the adapter position; when a loading row is present it is the last
   * entry.
   */
  private List<ContentRow> rows = new ArrayList<>();
  private DeferredTracker contentTracker = new DeferredTracker();

  public void setVisibleToUser(boolean visibleToUser) {
    contentTracker.setReady(visibleToUser);
  }

  public void addRows(Collection<ContentRow> rows) {
    // Size before appending is the first inserted position, e.g. 10 existing rows plus 5 new ones
    // notifies positions 10 to 14.
    int startLocation = this.rows.size();

    this.rows.addAll(rows);

    notifyItemRangeInserted(startLocation, rows.size());
  }

  /**
   * The placeholder uses the private no-arg ContentRow, so it carries no content and binds
   * nothing.
   */
  public void addLoadingRow() {
    rows.add(new ContentRow());

    notifyItemInserted(rows.size() - 1);
  }

  public void removeLoadingRow() {
    // Assumes the loading row is last, so it must follow addLoadingRow; on an empty list
    // remove(-1) throws.
    rows.remove(rows.size() - 1);

    // After removal the size equals the removed row's old index, e.g. 11 rows with the loader at
    // 10 leaves size 10 and notifies position 10.
    notifyItemRemoved(rows.size());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    RecyclerView.ViewHolder viewHolder = null;
    // The view type picks the layout: the described type inflates content_room_item and the
    // featured type inflates content_room_featured, and both holders call bindViews right after
    // inflation.
    switch (viewType) {
      case VIEW_TYPE_CONTENT_ROW_WITH_DESC:
        ContentViewHolder contentViewHolder = new ContentViewHolder(inflater.inflate
            (R.layout.content_room_item, parent, false));
        contentViewHolder.bindViews();
        viewHolder = contentViewHolder;
        break;
      case VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC:
        ContentViewHolder featuredViewHolder = new ContentViewHolder(inflater.inflate
            (R.layout.content_room_featured, parent, false));
        featuredViewHolder.bindViews();
        viewHolder = featuredViewHolder;
        break;
      case VIEW_TYPE_LOADING:
        View loadingRow = inflater.inflate(R.layout.footer_loading_holder, parent, false);
        loadingRow.setBackgroundColor(Color.TRANSPARENT);
        viewHolder = new LoadingViewHolder(loadingRow);
        break;
      default:
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Loading rows reach the default branch and bind nothing.
    ContentRow contentRow = rows.get(position);
    switch (contentRow.getViewType()) {
      case VIEW_TYPE_CONTENT_ROW_WITH_DESC:
        ContentViewHolder contentViewHolder = ((ContentViewHolder) holder);
        contentViewHolder.bindContentWithDescription(contentRow.viewedContent,
            contentRow.descriptionsEnabled);
        // Tracking is sent on every bind, including rebinds when a recycled row scrolls back into
        // view.
        trackContent(contentRow.viewedContent.getContent());
        break;

      case VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC:
        ContentViewHolder featuredViewHolder = ((ContentViewHolder) holder);
        featuredViewHolder.bindContent(contentRow.viewedContent);
        trackContent(contentRow.viewedContent.getContent());
        break;
      default:
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    ContentRow contentRow = rows.get(position);
    // Maps the row's stored type to the same constant; an unrecognised type yields -1.
    int viewType = -1;
    switch (contentRow.getViewType()) {
      case VIEW_TYPE_CONTENT_ROW_WITH_DESC:
        viewType = VIEW_TYPE_CONTENT_ROW_WITH_DESC;
        break;
      case VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC:
        viewType = VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC;
        break;
      case VIEW_TYPE_LOADING:
        viewType = VIEW_TYPE_LOADING;
        break;
    }
    return viewType;
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }

  /**
   * One adapter row: it holds viewed content plus a description flag, or is a loading placeholder
   * when built with the no-arg constructor.
   */
  public static class ContentRow {

    protected ViewedContent viewedContent;
    private boolean descriptionsEnabled;
    private int viewType;

    public ContentRow(ViewedContent viewedContent, boolean descriptionsEnabled, int position) {
      // The featured layout applies only to a featured video at index 0 of its batch, e.g.
      // featured at 0 gives type 1 while featured at 3 gives type 0.
      this.viewType = (viewedContent.isFeaturedVideo() && position == 0)
          ? VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC : VIEW_TYPE_CONTENT_ROW_WITH_DESC;
      this.viewedContent = viewedContent;
      this.descriptionsEnabled = descriptionsEnabled;
    }

    private ContentRow() {
      viewType = VIEW_TYPE_LOADING;
    }

    public int getViewType() {
      return viewType;
    }
  }

  /**
   * Values returned by getItemViewType and switched on in onCreateViewHolder.
   */
  private static final int VIEW_TYPE_CONTENT_ROW_WITH_DESC = 0;
  private static final int VIEW_TYPE_CONTENT_ROW_WITHOUT_DESC = 1;
  private static final int VIEW_TYPE_LOADING = 2;

  /**
   * Sends the content's tracking object and then its id through the shared tracker.
   */
  private void trackContent(Content content) {
    Tracking tracking = content.getTracking();
    String contentId = content.getId();
    contentTracker.sendTracking(tracking);
    contentTracker.sendUrl(contentId);
  }

}
