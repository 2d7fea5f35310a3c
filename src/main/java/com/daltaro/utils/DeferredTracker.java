/*
 * Queues tracking pings and tile-view URLs until the tracker is marked ready, then sends them;
 * once it is ready, each send goes out immediately. Both queues are hash sets, so equal entries
 * collapse into one send and queued items go out in no fixed order.
 */
package com.daltaro.utils;

import com.daltaro.model.Tracking;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.utils.room.CurrentRoom;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stores tracking data until the tracker is ready to send it.
 */
public class DeferredTracker
{
	Collection<Tracking> pendingTrackings = new HashSet<>();
	Collection<String> pendingUrls = new HashSet<>();
	private boolean ready;

	/**
	 * If the tracker is ready to send data. Setting ready to true sends out all stored
	 * tracking data.
	 *
	 * @param ready if ready
	 */
	public void setReady(boolean ready)
	{
		this.ready = ready;
		// The flag is set before flushing so the flush's sends go out directly; otherwise each
		// send would add back into the set being iterated and throw
		// ConcurrentModificationException. Setting ready to false later only queues new items.
		if (ready)
		{
			flushTrackings();
			flushUrls();
		}
	}

	/**
	 * Sends out all saved tracking data and clears the list.
	 */
	private void flushTrackings()
	{
		for (Tracking tracking : pendingTrackings)
		{
			sendTracking(tracking);
		}
		pendingTrackings.clear();
	}

	/**
	 * Sends out all saved urls and clears the list.
	 */
	private void flushUrls()
	{
		for (String url : pendingUrls)
		{
			sendUrl(url);
		}
		pendingUrls.clear();
	}

	/**
	 * Sends tracking data if ready, else the data is saved.
	 *
	 * @param tracking tracking data
	 */
	public void sendTracking(Tracking tracking)
	{
		if (ready)
		{
			Requests.sendTrackingPing(
					new TrackingBuilder().addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
							.prepareTrackingUrls(tracking.getCellView()));
		}
		else
		{
			pendingTrackings.add(tracking);
		}
	}

	/**
	 * Sends custom url tracking if ready, else the data is saved.
	 *
	 * @param url custom url
	 */
	public void sendUrl(String url)
	{
		if (ready)
		{
			LeanplumHelper.trackTileView(url);
		}
		else
		{
			pendingUrls.add(url);
		}
	}
}
