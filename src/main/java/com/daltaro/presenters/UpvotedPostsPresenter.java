/*
 * Configures the upvoted-posts view from a screen component fetched once at construction; if there
 * is none, onStart leaves the view untouched. showMessage wraps a message in a visible event
 * payload with no source and delivers it straight to the given listener.
 */
package com.daltaro.presenters;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.screen.style.UpvotedPostsStyle;
import com.daltaro.mvp.view.UpvotedContentView;
import com.daltaro.utils.EventBus;

public class UpvotedPostsPresenter {

  private UpvotedContentView view;
  Screen.UpvotedPostsScreen screen;

  public UpvotedPostsPresenter(UpvotedContentView view) {
    this.view = view;
    this.screen = ComponentFacade.getUpvotedPostsScreen();
  }

  public void onStart() {
    if (screen != null) {
      view.setUIConfig(new UpvotedPostsStyle(screen));
      view.setUpvotedContent(screen.getUpvotedPostsUrl());
    }
  }

  public void showMessage(EventBus.EventListener listener, String message) {
    EventBus.EventPayload payload = new EventBus.EventPayload();
    // The message text is used as the payload type.
    payload.setType(message).setVisible(true).setSource(null);
    // The event id is always 0 here.
    listener.onEvent(0, payload);
  }
}
