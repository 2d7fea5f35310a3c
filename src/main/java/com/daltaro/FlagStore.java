/*
 * In-memory boolean flags keyed by string, shared through one lazily created instance and a static
 * map that lives for the process.
 */
package com.daltaro;

import java.util.HashMap;

public class FlagStore
{
	private static FlagStore instance = null;
	private static HashMap<String, Boolean> settings = new HashMap<String, Boolean>();

	private FlagStore()
	{
	}

	public boolean getBoolean( String key, boolean defaultValue )
	{
		if ( settings.containsKey( key ) )
		{
			// Reading an absent key stores its default, so a later read with a different default
			// returns the first one.
			defaultValue = settings.get( key );
		}
		else
		{
			putBoolean( key, defaultValue );
		}

		return defaultValue;
	}

	public void putBoolean( String key, boolean value )
	{
		settings.put( key, value );
	}

	public static FlagStore getInstance()
	{
		if ( null == instance )
		{
			instance = new FlagStore();
		}

		return instance;
	}
}
