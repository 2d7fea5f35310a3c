/*
 * Achievement model read from JSON, exposing an identifier, title, description, the display_order
 * position and the image set taken from its assets template.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Achievement extends Entity
{
	private static final long serialVersionUID = 4981912271867012974L;

	private String identifier;

	private String title;

	private String description;

	/**
	 * Filled from the JSON key "display_order".
	 */
	@JsonProperty("display_order")
	private int display_order;

	private TemplateImage assets;

	public String getIdentifier()
	{
		return identifier;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public int getDisplay_order()
	{
		return display_order;
	}

	/**
	 * Delegates to assets without a null check, so it throws NullPointerException when no assets
	 * were read; toString relies on assets in the same way.
	 */
	public List< TemplateImage > getAssets()
	{
		return assets.getImageSet();
	}

	@Override
	public String toString()
	{
		return "Achievement{" +
				"identifier='" + identifier + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", display_order=" + display_order +
				", imageSet=" + assets.getImageSet() +
				'}';
	}
}
