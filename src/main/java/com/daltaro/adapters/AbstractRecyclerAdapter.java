/*
 * Holds a copy of the row models for a RecyclerView adapter and edits it in place, reporting each
 * single insert or removal so the view can update only that row. Subclasses read mData when
 * binding. The list constructor and setData copy the given list, so later changes to the caller's
 * list do not reach the adapter, while getData returns the adapter's own list. A null list is kept
 * as null and counts as zero items.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract adapter for all recycler view adapters containing data
 *
 * @param <T> data model class for list rows
 */
public abstract class AbstractRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected List<T> mData;

    protected AbstractRecyclerAdapter(List<T> data)
    {
        super();
        mData = parseData(data);
    }

    @Override
    public int getItemCount()
    {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Leaves mData null, so getItemCount reports zero until setData supplies a list.
     */
    protected AbstractRecyclerAdapter()
    {
        super();
    }

    public List<T> getData()
    {
        return mData;
    }

    public void setData(List<T> data)
    {
        mData = parseData(data);
        // A full refresh, since the new list may differ at every position.
        notifyDataSetChanged();
    }

    private List<T> parseData(List<T> data)
    {
        // The copy is a new ArrayList, so add and remove work on it even if the caller passed a
        // fixed-size or unmodifiable list.
        return data != null ? new ArrayList<>(data) : null;
    }

    public void addItem(int position, T item)
    {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public T removeItem(int position)
    {
        T removedItem = mData.remove(position);
        notifyItemRemoved(position);
        return removedItem;
    }

    /**
     * Appends each item that contains() does not already find, so duplicates are skipped; e.g.
     * current [a, b] with [b, c] gives [a, b, c] and one insert notice at position 2.
     */
    public void addItemsToEnd(List<T> filteredData)
    {
        for (int i = 0; i < filteredData.size(); i++)
        {
            final T item = filteredData.get(i);
            if (!mData.contains(item))
            {
                mData.add(mData.size(), item);
                notifyItemInserted(mData.size() - 1);
            }
        }
    }

    /**
     * Appends all of data without a duplicate check, then each item of filteredData not yet
     * present; e.g. current [a], data [b] and filteredData [a, c] give [a, b, c].
     */
    public void addItemsToEnd(List<T> filteredData, List<T> data)
    {
        mData.addAll(data);
        for (int i = 0; i < filteredData.size(); i++)
        {
            final T item = filteredData.get(i);
            if (!mData.contains(item))
            {
                mData.add(mData.size(), item);
            }
        }
    }
}
