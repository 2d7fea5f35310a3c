/*
 * Builds the RecyclerView row holders for a chat list, choosing the layout from the view type and
 * a mode flag. In live stream mode only the text types are accepted. In forum mode the types map
 * to own and other users' text, image, video and GIF rows, plus a loading footer and a blank
 * placeholder. Every holder shares one ChatItemPresenter built from the ChatPresenter given to the
 * constructor, and forum chat rows also receive the long-click callback. Subclasses supply the
 * items, the view types, the binding and a vote callback.
 */
package com.daltaro.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.adapters.viewholders.LoadingViewHolder;
import com.daltaro.chat.feed.ChatItemPresenter;
import com.daltaro.chat.feed.ChatItemViewHolder;
import com.daltaro.chat.feed.ImageViewHolder;
import com.daltaro.chat.feed.TextViewHolder;
import com.daltaro.chat.feed.UserNameViewHolder;
import com.daltaro.chat.feed.VideoViewHolder;
import com.daltaro.utils.DeferredTracker;

/**
 * Subclasses own the data and binding; this base class only decides which layout and holder class
 * each view type gets.
 */
public abstract class BaseChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected DeferredTracker loadingState = new DeferredTracker();
    /**
     * Handed to every forum chat row the adapter creates. It stays null unless a subclass assigns
     * it, and then rows are given a null listener.
     */
    protected ChatItemViewHolder.ContentLongClickListener rowCallback;
    /**
     * Built once in the constructor and shared by every row holder, so all rows talk to the same
     * presenter.
     */
    protected ChatItemPresenter rowFactory;
    // 2 selects the live stream rows, anything else the forum rows
    private int chatMode = 1;

    protected BaseChatAdapter(final ChatPresenter presenter)
    {
        rowFactory = new ChatItemPresenter(presenter);
    }

    /**
     * Read on each onCreateViewHolder call, so it changes only holders created after this call;
     * holders that already exist are not rebuilt here.
     */
    public void setChatMode(final int mode)
    {
        this.chatMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // The same view type number can mean different layouts in the two modes, so the mode is
        // checked every time a holder is created.
        return chatMode == 2 ? createLiveStreamRow(parent, viewType)
            : createChatRow(parent, viewType);
    }

    /**
     * Types 0-5 are the user's own rows and 6-11 are other users' rows, so own type plus 6 gives
     * the matching other type. Type 12 is the loading footer and 13/14 are extra image rows. Polls
     * (4/10) take the text rows, and -1 (an unknown type) an empty row that is never bound.
     */
    private RecyclerView.ViewHolder createChatRow(final ViewGroup parent, final int viewType)
    {
        final RecyclerView.ViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Example: another user's image is own image type 1 plus 6, giving 7, which inflates the
        // other-image layout and passes true as the holder flag; own rows pass false.
        switch(viewType)
        {
            case 0:
            case 4:
                final View selfText = inflater.inflate(R.layout.row_forum_self_text, parent, false);
                viewHolder = new TextViewHolder(selfText, false, rowFactory);
                break;

            case 1:
                final View selfImage = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                viewHolder = new ImageViewHolder(selfImage, false, rowFactory);
                break;

            // ForumChatAdapter gives GIF events types 2 and 8, so they land in the video cases
            // rather than in the image-layout cases 5 and 11.
            case 2:
            case 3:
                final View selfVideo = inflater.inflate(R.layout.row_forum_self_video, parent, false);
                viewHolder = new VideoViewHolder(selfVideo, false, rowFactory);
                break;

            case 5:
                final View selfGif = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                viewHolder = new ImageViewHolder(selfGif, false, rowFactory);
                break;

            case 6:
            case 10:
                final View otherText = inflater.inflate(R.layout.row_forum_other_text, parent, false);
                viewHolder = new TextViewHolder(otherText, true, rowFactory);
                break;

            case 7:
                final View otherImage = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                viewHolder = new ImageViewHolder(otherImage, true, rowFactory);
                break;

            case 8:
            case 9:
                final View otherVideo = inflater.inflate(R.layout.row_forum_other_video, parent, false);
                viewHolder = new VideoViewHolder(otherVideo, true, rowFactory);
                break;

            case 11:
                final View otherGif = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                viewHolder = new ImageViewHolder(otherGif, true, rowFactory);
                break;

            // Returns straight away, so the footer skips the long-click wiring that the chat rows
            // get at the end of the method.
            case 12:
                final View loadingView = inflater.inflate(R.layout.footer_loading_holder, parent, false);
                // Color value 0 is fully transparent ARGB, so the footer shows whatever is behind
                // the list.
                loadingView.setBackgroundColor(0);
                return new LoadingViewHolder(loadingView);

            case 13:
                final View selfExtraImage = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                viewHolder = new ImageViewHolder(selfExtraImage, false, rowFactory);
                break;

            case 14:
                final View otherExtraImage = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                viewHolder = new ImageViewHolder(otherExtraImage, true, rowFactory);
                break;

            case -1:
                return new LoadingViewHolder(new View(parent.getContext()));

            // Any type without a case fails here instead of returning null.
            default:
                throw new IllegalArgumentException("unrecognized viewType:" + viewType);

        }

        ((ChatItemViewHolder)viewHolder).setLongClickListener(rowCallback);
        // Only the chat row cases reach this point, because the footer and the placeholder return
        // earlier.
        return viewHolder;
    }

    /**
     * Accepts only text types 0 (own) and 6 (other), and both use the same user-name layout.
     * Unlike forum rows, these holders get no long-click listener, and any other type throws.
     */
    private RecyclerView.ViewHolder createLiveStreamRow(final ViewGroup parent, final int viewType)
    {
        final RecyclerView.ViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch(viewType)
        {
            case 0:
            case 6:
                final View otherText = inflater.inflate(R.layout.row_live_stream_user_chat, parent, false);
                viewHolder = new UserNameViewHolder(otherText, rowFactory);
                break;

            default:
                throw new IllegalArgumentException("unrecognized viewType:" + viewType);

        }
        return viewHolder;
    }

    /**
     * ForumChatAdapter returns null here.
     */
    public abstract ChatItemPresenter.VoteCallback getRowCallback();

    public void setLoading(boolean loading)
    {
        loadingState.setReady(loading);
    }
}
