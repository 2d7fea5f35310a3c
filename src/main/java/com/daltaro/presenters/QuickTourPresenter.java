/*
 * Drives one page of a paged quick tour. bind applies the tour's background, buttons, indicator
 * and label to the view. The start position, fixed at construction, decides when page selection
 * starts background playback and when view-tracking pings go out. Button taps send tap-tracking
 * pings with the current session duration.
 */
package com.daltaro.presenters;

import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.QuickTour;
import com.daltaro.mvp.view.PlaybackScreenView;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;

import java.util.Collection;

/**
 * Presenter for Quick Tour.
 * Binds the PlaybackScreenView data.
 */
public class QuickTourPresenter {

  private QuickTour quickTour;
  private PlaybackScreenView view;
  /**
   * Ensures the background auto-plays on bind at most once, even if bind runs again.
   */
  private boolean backgroundShown = false;
  /**
   * Last selected page; isCurrentPage compares it with startPosition.
   */
  int currentPage;
  int startPosition;

  public QuickTourPresenter(PlaybackScreenView view, int position) {
    this.view = view;
    startPosition = position;
  }

  public void bind(QuickTour quickTour) {
    this.quickTour = quickTour;

    if (quickTour.getBackground() != null) {
      // Only position 0 auto-plays on bind. Example: startPosition 2 gives false, so the
      // background is set paused until onPageSelected(2) starts it.
      boolean shouldPlay = (startPosition == 0 && !backgroundShown);
      if (shouldPlay) {
        // Selecting the start page here starts playback and sends the page's view tracking before
        // the background is set.
        onPageSelected(startPosition);
        backgroundShown = true;
      }
      view.setBackground(quickTour.getBackground(), shouldPlay);
    }

    if (quickTour.getButtonExploreFirst() != null) {
      view.setExploreFirstButton(quickTour.getButtonExploreFirst());
    }

    // The button is shown only when the tour references a VIP button and a global one exists; the
    // view receives the global button, whose tracking onGoVipClicked also uses.
    if (quickTour.getButtonGoVip() != null && quickTour.getButtonGoVip().getReferenceID() != null
        && ComponentFacade.getVipButton() != null) {
      view.setGoVipButton(ComponentFacade.getVipButton());
    }

    if (quickTour.getImageIndicator() != null) {
      view.setImageIndicator(quickTour.getImageIndicator());
    }

    if (!AppUtils.isEmpty(quickTour.getLabelText())) {
      view.setTitle(quickTour.getLabelText(), quickTour.getLabelFont(), quickTour.getLabelColor());
    }
  }

  public void onPageSelected(int pageNumber) {
    currentPage = pageNumber;
    // Negative page numbers are stored in currentPage but otherwise ignored.
    if (pageNumber >= 0) {
      // Example: with startPosition 1, selecting page 1 plays and tracks, and selecting page 2
      // stops playback.
      if (pageNumber == startPosition) {
        view.onStartPlayBack();
        trackCurrentPage();
      } else {
        view.onStopPlayBack();
      }
    }
  }

  private void trackCurrentPage() {
    sendTrackingPings(quickTour.getTracking().getComponentViewTrackingUrls());
  }

  public void onExploreFirstClicked() {
    sendTrackingPings(quickTour.getButtonExploreFirst().getTracking().getButtonTap());
  }

  public void onGoVipClicked() {
    // The paygate trigger is set before the tap pings are sent.
    PayGateTracker.getInstance().setTrigger("upgrade_button");
    sendTrackingPings(ComponentFacade.getVipButton().getTracking().getButtonTap());
  }

  /**
   * Send tracking Pings to the server.
   *
   * @param trackingUrls a collection of urls
   */
  private void sendTrackingPings(Collection<String> trackingUrls) {
    // An empty URL collection sends nothing.
    if (!AppUtils.isEmpty(trackingUrls)) {
      Requests.sendTrackingPingWithSessionTime(trackingUrls, VictoriousApp.getSessionDuration());
    }
  }

  public void onPlaybackChanged(boolean playing) {
    if (playing) {
      view.onStartPlayBack();
    } else {
      view.onStopPlayBack();
    }
  }

  public void onDestroy() {
    view.unregisterBroadcastReceiver();
    view.destroyBackground();
  }

  public boolean isCurrentPage() {
    return startPosition == currentPage;
  }
}
