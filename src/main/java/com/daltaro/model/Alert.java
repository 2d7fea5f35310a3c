/*
 * Alert model with an id, a type string, for which LEVEL_UP and ACHIEVEMENT are the named values,
 * and the parameters used to present the alert.
 */
package com.daltaro.model;

public class Alert extends Entity
{
	public static final String LEVEL_UP = "levelUp";
	public static final String ACHIEVEMENT = "achievement";
	private static final long serialVersionUID = 2441742698296390281L;

	private String id;

	private String type;

	private AlertParams params;

	public String getType()
	{
		return type;
	}

	public String getId()
	{
		return id;
	}

	public AlertParams getParams()
	{
		return params;
	}

	@Override
	public String toString()
	{
		return "Alert{" +
				"id='" + id + '\'' +
				", type=" + type +
				", alertParams='" + params + '}';
	}
}
