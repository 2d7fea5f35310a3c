/*
 * Provides one shared instance of the image loader subclass, created lazily on the first
 * getInstance call.
 */
package com.daltaro.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Singleton subclass of the image loader.
 */
public class CachedImageLoader extends ImageLoader
{
	/**
	 * Private; use getInstance().
	 */
	private CachedImageLoader()
	{
		super();
	}

	/**
	 * Returns the singleton instance of the <code>CachedImageLoader</code>.
	 *
	 * @return instance
	 */
	public static CachedImageLoader getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Helper class that lazy-loads the instance of the <code>CachedImageLoader</code>.
	 */
	private static class InstanceHolder
	{
		/**
		 * The holder class is initialised only when getInstance first touches it, and JVM class
		 * initialisation makes that one-time creation thread-safe without locking.
		 */
		private static final CachedImageLoader INSTANCE = new CachedImageLoader();
	}

}
