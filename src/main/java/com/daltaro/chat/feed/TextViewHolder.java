/*
 * Shows a text post or chat message. In rows with an author header, it moves the time label to
 * whichever side the message's width allows.
 */
package com.daltaro.chat.feed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;

public class TextViewHolder extends ChatItemViewHolder {

    public TextViewHolder(View itemView, boolean hasAuthor, ChatItemPresenter presenter) {
        super(itemView);
        this.presenter = presenter;

        if (hasAuthor) {
            helper = new ChatHeaderHelper(itemView);
        }
    }

    @Override
    public void bindContent(ViewedContent content) {
        super.bindContent(content);

        if (helper != null) {
            helper.bindContent(content, presenter);

            alignMessage();
        }

        contentView = messageText;
    }

    @Override
    public void bindChatText(ForumChat chat) {
        messageText.setText(chat.getText());

        if (helper != null) {
            helper.bindChatText(chat);

            alignMessage();
        }
    }

    /**
     * Needs helper to be set, and both callers check that first. measure(0, 0) asks each view for
     * its unconstrained size. Example: a 80 px name and a 40 px time with a 150 px message give
     * 150 > 120, so the time is aligned to the message's right edge; a 100 px message puts it
     * right of the name instead. Passing 0 to addRule removes that rule, so only one anchor is
     * active at a time.
     */
    private void alignMessage() {
        TextView name = helper.getNameView();
        name.measure(0, 0);
        int nameWidth = name.getMeasuredWidth();

        TextView time = helper.getTimeView();
        time.measure(0, 0);
        int timeWidth = time.getMeasuredWidth();

        messageText.measure(0, 0);
        int messageWidth = messageText.getMeasuredWidth();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) time.getLayoutParams();
        if (messageWidth > nameWidth + timeWidth) { // Time is to the right of the message
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text);
        } else { // Time is just to the right of the name
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.eventcreator_name);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        }

        time.setLayoutParams(layoutParams);
        itemView.invalidate();
    }
}
