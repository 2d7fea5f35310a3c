/*
 * Binds one notification row, made of an avatar, a message and a relative timestamp, and sends
 * taps on the row and on the avatar to different handlers. The constructor finds the child views,
 * creates a NotificationItemPresenter with this holder as its view, and applies screen fonts and
 * colours when a screen style is given. populate hands the notification to the presenter, fills
 * the views and sets a row click listener that forwards the notification's deep link. Avatar taps
 * are passed to the presenter, and the NotificationView methods let it recolour the avatar border
 * or open a profile.
 */
package com.daltaro.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.presenters.NotificationItemPresenter;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.utils.InitialsAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        NotificationView {

    /**
     * Passed as the source argument when a profile is opened from this row.
     */
    private static final String NOTIFICATION = "notification";

    private LinearLayout notificationContainer;
    private CircleImageView avatar;
    private TextView notificationMessage;
    private TextView notificationTime;
    private NotificationListClickListener notificationListClickListener;
    private Screen.NotificationsScreen notificationsScreen;
    private NotificationItemPresenter presenter;

    public NotificationViewHolder(View itemView, Screen.NotificationsScreen notificationScreen, NotificationListClickListener notificationListClickListener) {
        super(itemView);
        this.notificationsScreen = notificationScreen;
        this.notificationListClickListener = notificationListClickListener;
        notificationContainer = (LinearLayout) itemView.findViewById(R.id.notification_list_container);
        avatar = (CircleImageView) itemView.findViewById(R.id.notification_list_avatar);
        avatar.setOnClickListener(this);
        notificationMessage = (TextView) itemView.findViewById(R.id.notification_list_message);
        notificationTime = (TextView) itemView.findViewById(R.id.notification_list_time);
        // One presenter serves the holder for its whole life and is rebound in populate each time
        // the row is reused.
        presenter = new NotificationItemPresenter(this);

        // Styling runs once per holder rather than on each bind; a null screen keeps the layout's
        // default fonts and colours.
        if (notificationScreen != null) {
            stylizeNotification();
        }
    }

    public void populate(final Notification notification) {
        // The presenter is bound before the views are filled, so it refers to the new notification
        // by the time any tap can arrive.
        presenter.bind(notification);

        Context context = notificationContainer.getContext();
        // A null subject becomes an empty string, so a reused row never keeps the previous
        // message.
        String message = (notification.getSubject() != null) ? notification.getSubject() : "";

        setAvatar(notification.getCreatedBy());
        notificationMessage.setText(message);
        String formattedCreatedAt = notification.getCreatedAt();
        // createdAt holds a number as text and is parsed with Long.parseLong; null becomes 0,
        // while non-numeric text throws NumberFormatException. For example, "1500000000000"
        // becomes 1500000000000L before it is formatted.
        long timeStamp = (formattedCreatedAt == null) ? 0 : Long.parseLong(formattedCreatedAt);
        notificationTime.setText(AppUtils.formatRelativeTimeLocalized(context, timeStamp));

        // The listener is replaced on each bind so that it captures this notification and not the
        // one that held the row before.
        notificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener supplied, row taps do nothing.
                if (notificationListClickListener != null) {
                    notificationListClickListener.onNotificationClicked(notification.getDeepLink());
                }
            }
        });
    }

    /**
     * Draws the user's image asset whose width is closest to the avatar's layout width, or an
     * initials bitmap when the user has no assets; user must not be null.
     */
    public void setAvatar(User user) {

        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        String userInitials = (user.getName() != null) ? user.getName() : "";

        // The assets are checked on the user, but the image is then picked from the assets of the
        // user's preview.
        if (!AppUtils.isEmpty(FestivalComponentFacade.getAssets(user))) {
            List<Asset> assets = FestivalComponentFacade.getAssets(FestivalComponentFacade.getPreview(user));
            Asset itemAsset = (Asset) DisplayUtils.getClosestAssetByWidth(params.width,
                    assets);
            // When no asset matches, the avatar is left as it is.
            if (itemAsset != null) {
                String avatarUrl = itemAsset.getImageUrl();
                UiHelper.getImageLoader().displayImage(avatarUrl, avatar);
            }
        } else {
            // The bitmap is built from the name and sized from the avatar's layout width.
            Bitmap defaultAvatar = InitialsAvatar.createInitialsAvatar(avatar.getContext(),
                    userInitials, UiHelper.dpSixteen, params.width);
            avatar.setImageBitmap(defaultAvatar);
        }
    }

    @Override
    public void markUserVip() {
        // Only the border colour changes; the border width and overlay stay as the layout set
        // them.
        avatar.setBorderColor(ContextCompat.getColor(avatar.getContext(), R.color.creator_green));
    }

    @Override
    public void markUserNonVip() {
        avatar.setBorderColor(ContextCompat.getColor(avatar.getContext(), R.color.pto_black));
    }

    @Override
    public void startUserProfileActivity(User userToOpenProfileFor) {
        // The avatar's context is cast to Activity, so this row must be inflated with an Activity
        // context or a ClassCastException is thrown.
        ProfileWrapperActivity.startProfileWrapperActivity(userToOpenProfileFor, NOTIFICATION,
                (Activity) avatar.getContext(), true);
    }

    /**
     * Needs a non-null notificationsScreen, which the constructor checks before it calls this.
     */
    private void stylizeNotification() {
        UiHelper.applyStyle(notificationMessage, notificationsScreen.getMessageFont(),
                notificationsScreen.getMessageColor());
        UiHelper.applyStyle(notificationTime, notificationsScreen.getTimeStampFont(),
                notificationsScreen.getTimeStampColor());
    }

    @Override
    public void onClick(View view) {
        // Registered only on the avatar; row taps go to the listener set in populate.
        presenter.onUserClicked();
    }

    public interface NotificationListClickListener {
        void onNotificationClicked(String deepLink);
    }
}
