/*
 * Supplies a list of ForumChat items to BaseChatAdapter. Each item's event type and ownership pick
 * the view type, and bound rows receive their chat through the holder's ChatItemView interface. A
 * null list counts as empty.
 */
package com.daltaro.chat;

import android.support.v7.widget.RecyclerView;

import com.daltaro.chat.feed.ChatItemView;
import com.daltaro.chat.feed.ChatItemPresenter;
import com.daltaro.model.festival.ForumChat;

import java.util.List;

public class ForumChatAdapter extends BaseChatAdapter
{
    private List<ForumChat> chats;

    public ForumChatAdapter(final List<ForumChat> chats, final ChatPresenter presenter)
    {
        super(presenter);
        this.chats = chats;
    }

    @Override
    public int getItemViewType(final int position)
    {
        final ForumChat forumChat = chats.get(position);
        final boolean isSelf = forumChat.isOwnContent();
        // other users' rows are offset by 6 from own rows; -1 gets no binding
        int viewType = -1;
        // GIF events take types 2 and 8, which the base adapter builds as video rows. Text 0/6,
        // image 1/7 and video 3/9 map to their matching layouts.
        switch(forumChat.getEventType())
        {
            case ForumChat.TEXT:
                viewType = isSelf ? 0 : 6;
                break;
            case ForumChat.IMAGE:
                viewType = isSelf ? 1 : 7;
                break;
            case ForumChat.GIF:
                viewType = isSelf ? 2 : 8;
                break;
            case ForumChat.VIDEO:
                viewType = isSelf ? 3 : 9;
                break;
        }
        return viewType;
    }

    public List<ForumChat> getChats()
    {
        return chats;
    }

    /**
     * Skipping type -1 keeps the blank placeholder out of the ChatItemView cast.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        if(viewHolder.getItemViewType() != -1)
        {
            ChatItemView itemView = (ChatItemView)viewHolder;
            itemView.bindChat(itemView, chats.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return (chats == null) ? 0 : chats.size();
    }

    @Override
    public ChatItemPresenter.VoteCallback getRowCallback()
    {
        return null;
    }
}
