/*
 * Carries the username screen's colors and fonts from EnterNamePresenter.applyUiConfig to the
 * view's setUiConfig, so the view never reads the registration component itself.
 */
package com.daltaro.registration.username;

import com.daltaro.model.Font;

public class RegistrationNameUiConfig
{
	/**
	 * Color fields are packed int colors taken from the component's color values.
	 */
	private int colorText;
	private int colorHint;
	/**
	 * Used by the fragment as a SRC_ATOP filter on the input field's background.
	 */
	private int colorSeparator;
	private int colorDescription;
	private Font userNameFont;
	private Font descriptionFont;

	public int getColorText()
	{
		return colorText;
	}

	/**
	 * Each setter returns this so the presenter can chain all six settings in one expression.
	 */
	public RegistrationNameUiConfig setColorText(int colorText)
	{
		this.colorText = colorText;
		return this;
	}

	public int getColorHint()
	{
		return colorHint;
	}

	public RegistrationNameUiConfig setColorHint(int colorHint)
	{
		this.colorHint = colorHint;
		return this;
	}

	public int getColorSeparator()
	{
		return colorSeparator;
	}

	public RegistrationNameUiConfig setColorSeparator(int colorSeparator)
	{
		this.colorSeparator = colorSeparator;
		return this;
	}

	public int getColorDescription()
	{
		return colorDescription;
	}

	public RegistrationNameUiConfig setColorDescription(int colorDescription)
	{
		this.colorDescription = colorDescription;
		return this;
	}

	public Font getUserNameFont()
	{
		return userNameFont;
	}

	public RegistrationNameUiConfig setUserNameFont(Font userNameFont)
	{
		this.userNameFont = userNameFont;
		return this;
	}

	public Font getDescriptionFont()
	{
		return descriptionFont;
	}

	public RegistrationNameUiConfig setDescriptionFont(Font descriptionFont)
	{
		this.descriptionFont = descriptionFont;
		return this;
	}

	@Override
	public String toString()
	{
		// The hint color is labelled colorHintText in this output.
		return "RegistrationNameUiConfig{" +
				"colorText=" + colorText +
				", colorHintText=" + colorHint +
				", colorSeparator=" + colorSeparator +
				", colorDescription=" + colorDescription +
				", userNameFont=" + userNameFont +
				", descriptionFont=" + descriptionFont +
				'}';
	}
}
