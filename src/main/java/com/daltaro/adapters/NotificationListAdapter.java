/*
 * Lists Notification rows, starting with no data until the base class's setData supplies a list.
 * The screen and click listener should be set before rows are created, because onCreateViewHolder
 * hands their current values to each new NotificationViewHolder; a later change reaches only
 * holders created after it. Binding passes the notification at that position to the holder's
 * populate.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.adapters.viewholders.NotificationViewHolder;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;

public class NotificationListAdapter extends AbstractRecyclerAdapter<Notification> {

    private Screen.NotificationsScreen notificationsScreen;
    private NotificationViewHolder.NotificationListClickListener notificationListClickListener;

    public NotificationListAdapter() {
        super();
    }

    public void setNotificationsScreen(Screen.NotificationsScreen notificationsScreen) {
        this.notificationsScreen = notificationsScreen;
    }

    public void setNotificationClickListener(NotificationViewHolder.NotificationListClickListener notificationClickListener) {
        this.notificationListClickListener = notificationClickListener;
    }

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewGroup rowView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_list, parent, false);
		return new NotificationViewHolder(rowView, notificationsScreen, notificationListClickListener);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// mData is the base class's copy, so its indexes match the count from getItemCount.
		Notification notification = mData.get(position);
		((NotificationViewHolder) holder).populate(notification);
	}
}
