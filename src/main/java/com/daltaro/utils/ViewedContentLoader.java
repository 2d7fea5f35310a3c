/*
 * Requests viewed content by content reference or by id, passing the logged-in user's id, and
 * reports results to a single listener. Null or empty input never makes a request; the listener
 * hears null at once instead.
 */
package com.daltaro.utils;

import com.daltaro.AppUtils;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.image.callback.ViewedContentCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;

/**
 * Retrieves and loads viewed content.
 */
public class ViewedContentLoader
{
	private final ViewedContentListener listener;

	public ViewedContentLoader(ViewedContentListener listener)
	{
		this.listener = listener;
	}

	public void loadContent(ContentReference contentReference)
	{
		if (contentReference != null)
		{
			// The user id is null when nobody is logged in, and the request is still sent.
			String userId = getUserId();
			requestViewedContent(contentReference.getId(), userId, new ViewedContentCallback(this));
		}
		else
		{
			notifyListener(null);
		}
	}

	public void loadContentById(String id)
	{
		if (AppUtils.isEmpty(id))
		{
			notifyListener(null);
		}
		else
		{
			requestViewedContent(id, getUserId(), new ViewedContentCallback(this));
		}
	}

	private String getUserId()
	{
		User userLogin = Model.getInstance().getUserLogin();
		return userLogin != null ? userLogin.getId() : null;
	}

	void requestViewedContent(final String contentId, final String userId, final ViewedContentCallback callback)
	{
		// The fetch URL is read from the current network resources on every request.
		Requests.getViewedContent(callback,
				ComponentFacade.getNetworkResources().getContentFetchURL(), contentId, userId);
	}

	public void notifyListener(final ViewedContent content)
	{
		// With no listener, results are dropped.
		if (listener != null)
		{
			listener.onViewed(content);
		}
	}

}
