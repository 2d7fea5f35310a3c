package com.daltaro.presenters;

import com.daltaro.adapters.viewholders.NotificationView;
import com.daltaro.model.CreatedBy;
import com.daltaro.model.Notification;

public class NotificationItemPresenter {

  private NotificationView view;
  private Notification notification;

  public NotificationItemPresenter(NotificationView view) {
    this.view = view;
  }

  public void onUserClicked() {
    CreatedBy createdBy = notification.getCreatedBy();
    if (createdBy != null) {
      view.startUserProfileActivity(createdBy);
    }
  }

  public void bind(Notification notification) {
    this.notification = notification;

    // Assumes every bound notification has a creator with VIP data; a null there throws, although
    // onUserClicked does tolerate a missing creator.
    if (notification.getCreatedBy().getVip().isActive()) {
      view.markUserVip();
    } else {
      view.markUserNonVip();
    }
  }
}
