package com.daltaro.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 <p>
 Handles endless scrolling of list items. Use this with the RecyclerView.
 Implement the method: onLoadMore to make a network request for more data
 </p>
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    public static String TAG = EndlessScrollListener.class.getSimpleName();

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = -1;

    // The current offset index of data you have loaded
    private int currentPage = 0;

    // The total number of items in the data set after the last load
    private int previousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = false;

    private LinearLayoutManager layoutManager;

    /**
     * A negative threshold is replaced with 5 on the first scroll event.
     */
    protected EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        // The number of visible views
        int visibleItemCount = recyclerView.getChildCount();

        // Number of items in the list
        int totalItemCount = layoutManager.getItemCount();

        // The number of items that are not visible and above the visible view
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (visibleThreshold < 0)
            visibleThreshold = 5;

        // Determines if we need to load data and informs the implementation
        // method onLoadMore that we can load more. The loading flag blocks further
        // requests until the data set grows.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;

        } else if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;

        }
        // Special case for the first request after the blank screen shows
        else if(!loading && totalItemCount == 0) {
            onLoadMore(currentPage);
        }
    }

    /**
     Used to load more data
     @param pageIndex index of the next page of data to load
     */
    public abstract void onLoadMore(int pageIndex);
}
