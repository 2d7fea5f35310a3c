/*
 * Base for the parts of a chat row around its message, bound either from a feed content post or
 * from a plain chat message; subclasses also hand out their name and time views.
 */
package com.daltaro.chat.feed;

import android.widget.TextView;

import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;

/**
 * Binds the parts of a chat row that sit around its message, such as the author header, for the
 * row's view holder.
 */
public abstract class ChatItemHelper {

    /**
     * Binds the part for a content post of the feed.
     */
    public abstract void bindContent(ViewedContent content, ChatItemPresenter presenter);

    /**
     * Binds the part for a plain chat message.
     */
    public abstract void bindChatText(ForumChat chat);

    public abstract TextView getNameView();

    public abstract TextView getTimeView();
}
