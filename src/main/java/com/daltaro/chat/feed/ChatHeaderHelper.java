/*
 * Fills the header views of a row's layout from either a feed content post or a plain chat
 * message, each source having its own author and time getters. Font and colour come from the main
 * forum's chat feed screen once, when the helper is built. Binding only sets text, so a reused row
 * keeps its styling.
 */
package com.daltaro.chat.feed;

import android.view.View;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;

/**
 * The header of another user's chat row: the author's name and the time of the post, styled by
 * the main forum's chat feed screen.
 */
public class ChatHeaderHelper extends ChatItemHelper {

    private final TextView nameView;
    private final TextView timeView;

    public ChatHeaderHelper(View itemView) {
        nameView = (TextView) itemView.findViewById(R.id.eventcreator_name);
        timeView = (TextView) itemView.findViewById(R.id.eventcreator_time);
        // The screen is read here only, so its styling reaches rows built after it was read, not
        // rows built earlier.
        Screen.ChatFeedScreen chatFeedScreen = ComponentFacade.getMainForumScreen().getChatFeed();
        UiHelper.applyFontAndColor(nameView, chatFeedScreen.getFontUsername(), chatFeedScreen.getColorUsernameText());
        UiHelper.applyFontAndColor(timeView, chatFeedScreen.getFontTimeStamp(), chatFeedScreen.getColorTimestampText());
    }

    @Override
    public void bindContent(ViewedContent content, ChatItemPresenter presenter) {
        User author = content.getAuthor();
        // A post without an author shows an empty name rather than keeping the previous row's
        // text.
        nameView.setText(author == null ? "" : AppUtils.toStringOrEmpty(author.getName()));
        bindTime(content.getTimestamp());
    }

    @Override
    public void bindChatText(ForumChat chat) {
        ForumUser user = chat.getUser();
        nameView.setText(user == null ? "" : AppUtils.toStringOrEmpty(user.getName()));
        bindTime(chat.getTimeStamp());
    }

    /**
     * Shows how long ago the time was, such as "5 minutes ago"; an unknown time (0) shows nothing.
     */
    private void bindTime(long timestamp) {
        // Any time not above 0, negative ones included, clears the text, so a reused row drops its
        // old time.
        timeView.setText(timestamp > 0 ? AppUtils.formatRelativeTimeLocalized(timeView.getContext(), timestamp) : "");
    }

    @Override
    public TextView getNameView() {
        return nameView;
    }

    @Override
    public TextView getTimeView() {
        return timeView;
    }
}
