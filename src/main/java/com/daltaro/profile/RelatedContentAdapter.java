/*
 * Lists a profile's related content in a RecyclerView, with a loading footer row after the last
 * item while more pages load. Pages are appended as ProfileCell rows, and the footer sits at
 * position items.size() whenever it is shown. View tracking for content rows is sent through a
 * DeferredTracker, which is sent each time a row is attached. getLastContentReference gives the
 * paging point for the next request.
 */
package com.daltaro.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.adapters.viewholders.ProgressBarViewHolder;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.profile.related.RelatedContentViewHolder;
import com.daltaro.utils.DeferredTracker;

import java.util.Collection;
import java.util.List;

/**
 * Adapter for a profile's related content, with an optional
 * loading footer at the end of the list.
 */
public class RelatedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a content row; a cell with count 0 also maps to this.
     */
    private static final int CONTENT_TYPE = 0;
    private static final int FOOTER_TYPE = 1;

    /**
     * Used only to build the screen style for the footer's progress bar.
     */
    private ProfilePresenter presenter;
    /**
     * The adapter keeps the given list and adds to it, so the caller sees every appended cell.
     */
    private List<ProfileCell> items;

    private DeferredTracker viewTracker;
    private RelatedContentViewHolder.OnContentSelectedListener listener;

    private boolean showFooter;

    public RelatedContentAdapter(List<ProfileCell> items, ProfilePresenter presenter) {
        this.viewTracker = new DeferredTracker();

        this.items = items;
        this.presenter = presenter;
    }

    public void setListener(RelatedContentViewHolder.OnContentSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds cells at the end and notifies from the old size; with 5 items and 3 new ones, positions
     * 5 to 7 are inserted and a shown footer moves to 8.
     */
    public void appendItems(Collection<ContentReference> references) {
        int positionStart = items.size();
        for (ContentReference reference : references) {
            ProfileCell cell = new ProfileCell(reference);
            items.add(cell);
        }

        int count = references.size();
        notifyItemRangeInserted(positionStart, count);
    }

    public void setTrackingEnabled(boolean ready) {
        // Passes readiness to the DeferredTracker, which controls when view pings from attached
        // rows are sent.
        viewTracker.setReady(ready);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case CONTENT_TYPE:
                View contentView = inflater.inflate(R.layout.related_content_view_horizontal,
                    parent, false);
                viewHolder = new RelatedContentViewHolder(contentView, listener);
                break;
            case FOOTER_TYPE:
            // Any type other than content, including 2 from getItemViewType, gets the loading
            // footer layout.
            default:
                ViewGroup progressLayout = (ViewGroup) inflater.inflate(R.layout
                    .footer_loading_holder, parent, false);
                viewHolder = new ProgressBarViewHolder(progressLayout, presenter.createScreenModel());
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cell is read before the view type is checked, so this lookup is skipped for the
        // footer row.
        ProfileCell cell = position < items.size() ? items.get(position) : null;
        switch (holder.getItemViewType()) {
            case CONTENT_TYPE:
                RelatedContentViewHolder contentHolder = (RelatedContentViewHolder) holder;
                contentHolder.bind(cell.getReference());
                break;
            case FOOTER_TYPE:
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        switch (holder.getItemViewType()) {
            case CONTENT_TYPE:
                RelatedContentViewHolder contentHolder = (RelatedContentViewHolder) holder;
                Tracking tracking = contentHolder.getTracking();
                // Sent on every attach, so a row scrolled back into view reports again through the
                // tracker.
                viewTracker.sendTracking(tracking);
                break;
            case FOOTER_TYPE:
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int layoutType;
        // The footer wins only when items exist and it is shown; with 4 items it is position 4.
        if (items.size() != 0 && showFooter && position == items.size()) {
            layoutType = FOOTER_TYPE;
        } else {
            ProfileCell cell = items.get(position);
            // Cell count 0 gives a content row, 1 a footer row, and any other count type 2.
            switch (cell.getCount()) {
                case 0:
                    layoutType = CONTENT_TYPE;
                    break;
                case 1:
                    layoutType = FOOTER_TYPE;
                    break;
                default:
                    layoutType = 2;
                    break;
            }
        }

        return layoutType;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer when it is shown.
        int footerValue = (showFooter) ? 1 : 0;
        return items.size() + footerValue;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when rows are inserted before the end.
        return position;
    }

    public void setFooterVisible(boolean visible) {
        if (showFooter == visible) {
            return;
        }

        // The footer is only toggled once there are more than three items
        if (items.size() > 3) {
            if (visible) {
                // The footer's position is items.size(), notified before the flag changes; with 3
                // or fewer items the flag stays as it was, so a later call can try again.
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }

            showFooter = visible;
        }
    }

    public ContentReference getLastContentReference() {
        ContentReference reference = null;
        if (!AppUtils.isEmpty(items)) {
            ProfileCell cell = items.get(items.size() - 1);
            // Returns null when the last cell is not a content cell or there are no items;
            // buildRelatedRequest then starts from the current time.
            if (cell != null && cell.getCount() == 0) {
                reference = cell.getReference();
            }
        }

        return reference;
    }
}
