/*
 * Callbacks that NotificationViewHolder implements and passes to its item presenter.
 */
package com.daltaro.adapters.viewholders;

import com.daltaro.model.festival.User;

public interface NotificationView {

    void markUserVip();

    void markUserNonVip();

    void startUserProfileActivity(User userClicked);
}
