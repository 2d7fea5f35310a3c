/*
 * Adapts a list of Hashtag items into clickable rows inflated from one layout. The list goes to
 * the superclass and is read back through mData when binding. The composer screen is handed to
 * each holder when the holder is created, so it must be set before rows are first laid out for
 * every row to be styled. The click listener is read at each bind, so a new listener reaches rows
 * as they are rebound.
 */
package com.daltaro.composer.hashtag;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.adapters.AbstractRecyclerAdapter;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;

import java.util.List;

public class HashtagAdapter extends AbstractRecyclerAdapter<Hashtag>
{
    private Screen.ComposerScreen composerScreen;
    private HashtagSelectListener clickListener;

    public HashtagAdapter(List<Hashtag> hashtags)
    {
        super(hashtags);
    }

    public void setComposerScreen(Screen.ComposerScreen composerScreen)
    {
        this.composerScreen = composerScreen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createHashtagViewHolder(viewGroup, i);
    }

    /**
     * The view type i is ignored; every row uses the same layout.
     */
    public HashtagViewHolder createHashtagViewHolder(ViewGroup viewGroup, int i)
    {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.composer_hashtag_recycler_item, viewGroup, false);

        return new HashtagViewHolder(itemView, composerScreen);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        Hashtag hashtag = mData.get(i);
        HashtagViewHolder hashtagViewHolder = (HashtagViewHolder) viewHolder;

        hashtagViewHolder.bind(hashtag, clickListener);
    }

    public void setClickListener(HashtagSelectListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface HashtagSelectListener
    {
        void onHashtagSelected(Hashtag hashtag);
    }
}
