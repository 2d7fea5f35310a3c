/*
 * Row variant that shows the author's name next to the message, built on the base layout as view
 * type 2, so only avatar and message text are looked up there. It sets the presenter itself and
 * overrides binding so the avatar never opens a profile, and both content and chat binds write the
 * name in an 11-size Roboto-Black font.
 */
package com.daltaro.chat.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.Font;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;

/**
 * Custom ViewHolder to handle user name logic on ChatView
 */
public class UserNameViewHolder extends ChatItemViewHolder {
    private final int fontSize = 11;
    private final TextView userNameView;

    public UserNameViewHolder(View itemView, ChatItemPresenter presenter) {
        super(itemView, 2);
        // The base class never sets presenter, so it must be assigned here before any bind.
        this.presenter = presenter;
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
    }

    @Override
    public void bindContent(ViewedContent viewedContent) {
        // The base call lets the presenter show or hide the title first; the name is set
        // afterwards.
        super.bindContent(viewedContent);
        User user = viewedContent.getAuthor();
        String userName = user.getName();
        userNameView.setText(userName);
        applyUserNameFont();
    }

    @Override
    public void bindChatItem(ForumChat forumChat) {
        // Sets only the default-asset avatar or the placeholder and makes it unclickable. Unlike
        // the base version it sets no profile click, media weight or elevation.
        ForumUser forumUser = forumChat.getUser();
        Asset profileAsset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(forumUser));
        String source = null;
        if (profileAsset != null) {
            source = profileAsset.getImageUrl();
        }

        if (AppUtils.isEmpty(source) || (!forumChat.isOwnContent() && AppUtils.isLocalFilePath(source))) {
            avatar.setImageResource(R.drawable.e_toolbar_profile);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(source, avatar);
        }
        avatar.setClickable(false);
    }

    /**
     * Empty override. The avatar binders in the base class call this, so avatars in this row never
     * open a profile.
     */
    @Override
    protected void setProfileClick(ImageView clickableView, User user) {
        //No click for associated avatar
    }

    @Override
    public void bindChatText(ForumChat forumChat) {
        ForumUser forumUser = forumChat.getUser();
        String userName = forumUser.getName();
        userNameView.setText(userName);
        applyUserNameFont();
        // Sets the raw message text, without hashtag or mention links.
        messageText.setText(forumChat.getText());
    }

    private void applyUserNameFont() {
        // Builds a new Font on each call and applies it to the name view.
        Font firstNameFont = new Font();
        firstNameFont.setFontName("Roboto-Black");
        firstNameFont.setFontSize(fontSize);
        UiHelper.applyFont(userNameView, firstNameFont);
    }
}
