/*
 * Loads the notification list for the notifications screen. onStart applies the screen's settings
 * when present, shows a spinner, requests the list from the URL in the network resources, and
 * sends view-tracking pings. The response returns through NotificationsCallback: on success it
 * hides the spinner and hands the list to the view; on failure it hides the spinner and sends the
 * error to the app-wide handler. markAllRead fires a request with no callback, so the view is not
 * refreshed by it.
 */
package com.daltaro.presenters;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Notification;
import com.daltaro.model.NotificationsPayload;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.mvp.view.NotificationsView;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;

import java.util.List;

public class NotificationsPresenter {

  private NotificationsView view;
  private Model model;
  /**
   * Read once at construction; the list and mark-all-read URLs come from this object on every
   * call.
   */
  private NetworkResources networkResources;

  public NotificationsPresenter(NotificationsView view) {
    this.view = view;
    this.model = Model.getInstance();
    this.networkResources = ComponentFacade.getNetworkResources();
  }

  public void onStart() {
    Screen.NotificationsScreen screen = (Screen.NotificationsScreen) model.getComponent(view.getClass());

    if (screen != null) {
      view.setScreen(screen);
      view.setBackground(screen.getBackground());
      view.setupToolbar(screen.getTitle(), ComponentFacade.getNavBarBackgroundColor());
    }

    // The spinner goes up before the request, and both callback paths take it down.
    view.showSpinner();
    loadNotifications();
    if (screen != null) {
      // Tracking is sent only when a screen component exists, after the list request has started.
      Requests.sendTrackingPing(screen.getTracking().getComponentViewTrackingUrls());
    }
  }

  public void trackInAppNotificationView() {
    // Sets a fixed screen label on the paygate tracker; no request is sent.
    PayGateTracker.getInstance().setScreenId("in_app_notification");
  }

  public void loadNotifications() {
    String url = networkResources.getNotificationListURL();
    // Each call creates a new callback, so repeated loads each deliver their own result to the
    // view.
    Requests.getNotificationsList(new NotificationsCallback(this), url);
  }

  public void markAllRead() {
    Requests.markAllNotificationsRead(networkResources.getNotificationMarkAllReadURL());
  }

  static class NotificationsCallback extends WeakCallerCallback {

    public NotificationsCallback(NotificationsPresenter presenter) {
      super(presenter);
    }

    @Override
    protected void onSuccessCalled(Object object, Object caller) {
      handleNotifications((NotificationsPayload) object, (NotificationsPresenter) caller);
    }

    @Override
    protected void onFailureCalled(ApiException error, Object caller) {
      handleFailure(error, (NotificationsPresenter) caller);
    }

    protected void handleNotifications(NotificationsPayload payload, NotificationsPresenter presenter) {
      // The success path passes the payload's list to the view as received.
      List<Notification> notifications = payload.getNotifications();

      presenter.view.disableSpinner();
      presenter.view.showNotification(notifications);
    }

    protected void handleFailure(ApiException error, NotificationsPresenter presenter) {
      // When the presenter is null, the spinner change and the error report are both skipped.
      if (presenter != null) {
        presenter.view.disableSpinner();
        AppUtils.handleError(error);
      }
    }
  }
}
