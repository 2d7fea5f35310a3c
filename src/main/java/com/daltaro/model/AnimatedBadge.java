/*
 * Badge style read from JSON: a name, a minimum level and three colors whose JSON keys contain
 * dots, mapped through JsonProperty.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AnimatedBadge extends Entity
{
	private static final long serialVersionUID = 2441742698296390281L;

	private String name;

	private int minLevel;

	@JsonProperty("color.accent.secondary")
	private Color colorAccentSecondary;

	@JsonProperty("color.link")
	private Color colorLink;

	@JsonProperty("color.text")
	private Color colorText;

	public String getName()
	{
		return name;
	}

	public int getMinLevel()
	{
		return minLevel;
	}

	/**
	 * The int getters unwrap Color without a null check and throw NullPointerException when that
	 * color was absent. getColorTextContent returns the colorAccentSecondary object itself.
	 */
	public int getColorAccentSecondary()
	{
		return colorAccentSecondary.getColor();
	}

	public int getColorLink()
	{
		return colorLink.getColor();
	}

	public int getColorText()
	{
		return colorText.getColor();
	}

	public Color getColorTextContent()
	{
		return colorAccentSecondary;
	}

	@Override
	public String toString()
	{
		return "AnimatedLink{" +
				"colorLink=" + colorLink +
				", colorText=" + colorText  +
				", colorAccentSecondary=" + colorAccentSecondary +
				'}';
	}
}
