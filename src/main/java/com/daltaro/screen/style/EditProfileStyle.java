/*
 * Exposes the edit-profile screen's colours, background and save-button text as a style object.
 * Each getter reads the wrapped screen at call time, so later changes to the screen show through,
 * and a null screen makes every getter throw.
 */
package com.daltaro.screen.style;

import com.daltaro.model.Background;
import com.daltaro.model.Screen;

public class EditProfileStyle {

	private Screen.EditProfileScreen screen;

	public EditProfileStyle(Screen.EditProfileScreen screen) {
		this.screen = screen;
	}

	public int getAddImageBackgroundColor() {
		return screen.getAddImageBackgroundColor();
	}

	public int getAddImageStrokeColor() {
		return screen.getAddImageStrokeColor();
	}

	public Background getBackground() {
		return screen.getBackground();
	}

	public int getCameraIconUnselectedColor() {
		return screen.getCameraIconUnselectedColor();
	}

	public int getFieldEnteredTextColor() {
		return screen.getFieldEnteredTextColor();
	}

	public String getSaveButtonText() {
		return screen.getSaveButtonText();
	}

	public int getTextPlaceholderColor() {
		return screen.getTextPlaceholderColor();
	}

}
