/*
 * Holds one non-negative duration that a caller stores with setPendingTime and later takes exactly
 * once with consumePendingTime.
 */
package com.daltaro.utils;

/**
 * Simple Singleton class that keeps track of a 'pending' amount of time.
 */
public class SessionTimer
{
	private static SessionTimer instance = null;

	private long pendingTime;

	/**
	 * Gets the instance of this singleton.
	 *
	 * @return the SessionTimer instance
	 */
	public static SessionTimer getInstance()
	{
		if (instance == null)
		{
			instance = new SessionTimer();
		}

		return(instance);
	}

	/**
	 * Resets the pending time and returns the time that was pending.
	 *
	 * @return the pending time
	 */
	public long consumePendingTime()
	{
		long consumedTime = 0;
		if (instance != null)
		{
			consumedTime = pendingTime;
			// Zeroing on read makes a second call return 0: after setPendingTime(300) the calls
			// return 300, then 0, and after setPendingTime(-5) the first call already returns 0.
			pendingTime = 0;
		}

		return(consumedTime);
	}

	/**
	 * Sets the pending time. Negative values are stored as zero.
	 *
	 * @param time the pending time
	 */
	public void setPendingTime(final long time)
	{
		if (time < 0)
		{
			pendingTime = 0;
		}
		else
		{
			pendingTime = time;
		}
	}
}
