/*
 * Style view of the upvoted-posts screen that gives its navigation bar appearance, background and
 * title. Every getter delegates straight to the wrapped screen on each call.
 */
package com.daltaro.screen.style;

import com.daltaro.model.Background;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;

public class UpvotedPostsStyle {

	private Screen.UpvotedPostsScreen screen;

	public UpvotedPostsStyle(Screen.UpvotedPostsScreen screen) {
		this.screen = screen;
	}

	public Scaffold.NavigationBarAppearance getNavigationBarAppearance() {
		return screen.getNavigationBarAppearance();
	}

	public Background getBackground() {
		return screen.getBackground();
	}

	public String getTitle() {
		return screen.getTitle();
	}

}
