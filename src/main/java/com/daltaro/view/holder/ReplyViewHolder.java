/*
 * Holds the views of one caption panel and runs its life cycle. The constructor looks the views up
 * once and, when a VIP live event is given, applies that event's colors and fonts. init resets the
 * panel to hidden and blank, showCaption fills it from a forum chat and plays the open animation,
 * and hide plays the close animation. The two animations are resource ids passed in by the caller,
 * and each is loaded fresh every time it is used.
 */
package com.daltaro.view.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The creator's caption or answer shown at the bottom of the VIP stage: avatar, name and text,
 * styled by the VIP live event screen, sliding in and out with the given animations.
 */
public class ReplyViewHolder {

    private final View container;
    /**
     * Animation resource ids, loaded through AnimationUtils each time the panel opens or closes.
     */
    private final int openAnimation;
    private final int closeAnimation;
    private final CircleImageView avatarView;
    private final TextView userView;
    private final TextView messageView;

    public ReplyViewHolder(View container, VipLiveEvent vipLiveEvent, int openAnimation, int closeAnimation) {
        this.container = container;
        this.openAnimation = openAnimation;
        this.closeAnimation = closeAnimation;
        // The container's layout must hold these three ids, and the casts expect the avatar to be
        // a CircleImageView and the other two to be TextViews.
        avatarView = (CircleImageView) container.findViewById(R.id.reply_avatar);
        userView = (TextView) container.findViewById(R.id.reply_user_name);
        messageView = (TextView) container.findViewById(R.id.reply_message);
        // Without a live event in the template the layout's own style stays.
        if (vipLiveEvent != null) {
            container.setBackgroundColor(vipLiveEvent.getResponseBackgroundColor());
            avatarView.setBorderColor(vipLiveEvent.getAvatarBorderColor());
            UiHelper.applyFontAndColor(userView, vipLiveEvent.getFontUser(), vipLiveEvent.getColorUserSays());
            UiHelper.applyFontAndColor(messageView, vipLiveEvent.getFontResponse(), vipLiveEvent.getColorResponse());
        }
    }

    /**
     * Starts hidden and empty.
     */
    public void init() {
        container.clearAnimation();
        container.setVisibility(View.GONE);
        userView.setText("");
        messageView.setText("");
    }

    /**
     * Shows the chat's author and text and slides the caption in.
     */
    public void showCaption(ForumChat caption) {
        ForumUser user = caption.getUser();
        // A chat without a user shows an empty name and the default avatar, so nothing from the
        // previous caption stays on screen.
        userView.setText(user == null ? "" : AppUtils.toStringOrEmpty(user.getName()));
        messageView.setText(AppUtils.toStringOrEmpty(caption.getText()));

        // The avatar url comes from the user's default asset. Any missing link in that chain (no
        // user, no asset, an empty url) falls back to the bundled default icon.
        Asset asset = user == null ? null : DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
        String url = asset == null ? null : asset.getImageUrl();
        if (AppUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.d_default_avatar_icon);
        } else {
            ImageLoader.getInstance().displayImage(url, avatarView);
        }

        // Ends a running close animation first, so its end does not hide the view again.
        container.clearAnimation();
        container.setVisibility(View.VISIBLE);
        container.startAnimation(AnimationUtils.loadAnimation(container.getContext(), openAnimation));
    }

    /**
     * Slides the caption out; it is gone once the animation ends.
     */
    public void hide() {
        // Only a visible panel slides out, so a panel hidden by init never plays the close
        // animation.
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(container.getContext(), closeAnimation);
        // The listener is handed the container, which stays VISIBLE while the slide plays; the
        // listener is what ends that.
        animation.setAnimationListener(new QuestionViewHolder.HideAtEndListener(container));
        container.startAnimation(animation);
    }
}
