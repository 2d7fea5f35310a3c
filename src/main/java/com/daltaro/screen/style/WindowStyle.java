/*
 * Takes a snapshot of a window's title, subtitles, fonts, colours, background and VIP pill tap
 * tracking list when it is constructed, and serves them through getters. Unlike the screen style
 * wrappers, it keeps no reference to the window, so later reassignments on the window are not
 * seen.
 */
package com.daltaro.screen.style;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Window;

public class WindowStyle {

	private String title;
	private java.util.List<String> subtitles;
	private Font titleFont;
	private Font subtitleFont;
	private int titleColor;
	private int subtitleColor;
	private Background background;

	private java.util.List<String> vipPillButtonTap;

	public WindowStyle(Window window) {
		title = window.getTitle();
		subtitles = window.getSubtitles();
		titleFont = window.getTitleFont();
		subtitleFont = window.getSubtitleFont();
		titleColor = window.getTitleColor();
		subtitleColor = window.getSubtitleColor();
		background = window.getBackground();

		// The window must have tracking data; otherwise the constructor throws a
		// NullPointerException.
		vipPillButtonTap = window.getTracking().getVipPillButtonTap();
	}

	public String getTitle() {
		return title;
	}

	public java.util.List<String> getSubtitles() {
		// A null subtitle list becomes an empty immutable list so callers can iterate without a
		// check. The other getters return stored values as they are, null included.
		return subtitles != null ? subtitles : java.util.Collections.<String>emptyList();
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public Font getSubtitleFont() {
		return subtitleFont;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public int getSubtitleColor() {
		return subtitleColor;
	}

	public Background getBackground() {
		return background;
	}

	public java.util.List<String> getVipPillButtonTap() {
		return vipPillButtonTap;
	}
}
