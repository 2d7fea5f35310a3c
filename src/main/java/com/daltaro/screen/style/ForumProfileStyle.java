/*
 * Style view of a forum profile screen that passes through its creator and user appearances and
 * its background. Values are read from the screen on each call, not stored.
 */
package com.daltaro.screen.style;

import com.daltaro.model.Background;
import com.daltaro.model.Screen;

public class ForumProfileStyle {

	private Screen.ForumProfileScreen screen;

	public ForumProfileStyle(Screen.ForumProfileScreen screen) {
		this.screen = screen;
	}

	public Screen.ForumProfileScreen.CreatorAppearance getCreatorAppearance() {
		return screen.getCreatorAppearance();
	}

	public Screen.ForumProfileScreen.UserAppearance getUserAppearance() {
		return screen.getUserAppearance();
	}

	public Background getBackground() {
		return screen.getBackground();
	}

}
