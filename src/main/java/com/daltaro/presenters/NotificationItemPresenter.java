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

    // A notification without a creator or without VIP data is shown as non-VIP, just as
    // onUserClicked tolerates a missing creator.
    CreatedBy createdBy = notification.getCreatedBy();
    if (createdBy != null && createdBy.getVip() != null && createdBy.getVip().isActive()) {
      view.markUserVip();
    } else {
      view.markUserNonVip();
    }
  }
}
