/*
 * Turns intents and link strings into app navigation. handleIntent first handles upload results
 * and retries failed uploads; otherwise it needs a data URI and a logged-in user before it parses
 * a DeepLink, which dispatchDeepLink routes by type to profile, content, window, room or
 * VIP-subscription handling. A content link takes two requests: the content is fetched, then
 * passed to a ViewedContentLoader that fetches it again by reference, and the result arrives in
 * onViewed, which starts the cinema screen. The context is held weakly, so each step that needs it
 * stops quietly once the context is gone.
 */
package com.daltaro.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.api.callback.UploadCallback;
import com.daltaro.api.callback.UploadNotifier;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.cinema.CinemaLauncher;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.DeepLink;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.NavigationObject;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.vip.VipManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Handles deep links in a central location
 */
public class DeepLinkHandler implements ViewedContentListener
{
	private Model model;
	/**
	 * Held weakly so a handler that is still referenced by a pending callback does not keep the
	 * context alive.
	 */
	private WeakReference<Context> contextRef;
	/** Kept for as long as this lives: its ViewedContentCallback holds it weakly. */
	private ViewedContentLoader viewedContentLoader;

	public static DeepLinkHandler create(Context context)
	{
		return new DeepLinkHandler(context);
	}

	public DeepLinkHandler(Context context)
	{
		this.contextRef = new WeakReference<>(context);
		this.model = Model.getInstance();
	}

	public void handleIntent(Intent intent)
	{
		if (intent.hasExtra("uploadResult")) // Do not need to check if logged in to handle upload...
		{
			boolean uploadSucceeded = intent.getBooleanExtra("uploadResult", true);
			Serializable uploadMedia = intent.getSerializableExtra("uploadMedia");
			String tagName = intent.getStringExtra("uploadTagName");

			Context context = contextRef.get();
			if (context == null)
			{
				return;
			}

			// Retry a failed upload
			if (!uploadSucceeded && uploadMedia != null)
			{
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);

				// Media uploads show a progress notification and use the media creation URL from
				// init data; text-only uploads use the text creation URL without a notification.
				// Any other payload type is ignored.
				if (uploadMedia instanceof MediaUpload)
				{
					UploadNotifier.showUploadProgress(context, tagName, ((MediaUpload) uploadMedia).getName(),
							notificationManager);

					String url = model.getInitData().getNetworkResources().getMediaCreationURL();
					Requests.uploadComposerMedia(new UploadCallback().setTagName(tagName).setMedia(uploadMedia)
							.setCallbackType(0), (MediaUpload) uploadMedia, url, null);
					Toast.makeText(context, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT).show();
				}
				else if (uploadMedia instanceof TextOnlyUpload)
				{
					String url = ComponentFacade.getNetworkResources().getTextCreationURL();
					Requests.uploadComposerTextOnly(new UploadNotifier(tagName, uploadMedia),
							(TextOnlyUpload) uploadMedia, url, null, null);
					Toast.makeText(context, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT).show();
				}
			}

			// Upload results never fall through to link handling, whether or not a retry was
			// started.
			return;
		}

		Uri path = intent.getData();
		if (path == null || path.getPath() == null)
		{
			return;
		}

		// A logged-out user is sent to the login page and the link is dropped rather than kept for
		// later.
		if (!model.isLoggedIn())
		{
			AppUtils.openLoginPage();
		}
		else
		{
			DeepLink deepLink = new DeepLink(path);
			dispatchDeepLink(deepLink);
		}
	}

	/**
	 * Unlike handleIntent, this skips the login check and dispatches any non-empty string
	 * directly.
	 */
	public void handleLinkString(String link)
	{
		if (!TextUtils.isEmpty(link))
		{
			DeepLink deepLink = new DeepLink(link);
			dispatchDeepLink(deepLink);
		}
	}

	/**
	 * Matches by prefix against two configured scheme strings; link must not be null.
	 */
	public static boolean isAppLink(String link)
	{
		Resources resources = VictoriousApp.getAppResources();

		return link.startsWith(resources.getString(R.string.vthisapp)) ||
				link.startsWith(resources.getString(R.string.prod_scheme));
	}

	void dispatchDeepLink(DeepLink deepLink)
	{
		// The type must not be null, because a switch on a null String throws
		// NullPointerException; unknown types are ignored.
		NetworkResources networkResources = model.getInitData().getNetworkResources();
		String type = deepLink.getDeepLinkType();
		switch (type)
		{
			case "profile":
				openProfile(deepLink);
				break;
			case "content":
				openContent(deepLink, networkResources);
				break;
			case "window":
				openWindow(deepLink);
				break;
			case "room":
				openRoom(deepLink);
				break;
			case "vipSubscription":
				openVipSubscription();
				break;
			default:
				// Do nothing
				break;
		}
	}

	/**
	 * Like the other openers, this expects at least one path segment, since get(0) on an empty
	 * list throws.
	 */
	void openProfile(DeepLink deepLink)
	{
		String id = deepLink.getSegments().get(0);
		User user = new User();
		user.setId(id);

		Context context = contextRef.get();
		if (context != null)
		{
			ProfileWrapperActivity.startProfileWrapperActivity(user, "deeplink", context);
		}

	}

	void openContent(DeepLink deepLink, NetworkResources networkResources)
	{
		String contentId = deepLink.getSegments().get(0);

		String contentURL = networkResources.getContentFetchURL();
		UserLogin userLogin = model.getUserLogin();

		// Send request to get viewed content
		if (userLogin != null)
		{
			// Without a logged-in user no request is made and nothing is shown.
			Requests.getViewedContent(new ContentRequestCallback(this), contentURL, contentId, userLogin.getId());
		}
	}

	void openWindow(DeepLink deepLink)
	{
		String windowTag = getFirstSegment(deepLink);

		if (!AppUtils.isEmpty(windowTag))
		{
			// Home is brought forward before the window link is published through the navigation
			// mediator; openRoom uses the same order.
			openHome();
			publishWindowLink(new NavigationObject(windowTag));
		}

	}

	void openRoom(DeepLink deepLink)
	{
		String roomTag = getFirstSegment(deepLink);
		String contentId = deepLink.getUri().getQueryParameter("contentID");
		// A missing or empty contentID becomes an empty string, so the navigation object always
		// carries a non-null id.
		if (AppUtils.isEmpty(contentId))
		{
			contentId = "";
		}

		if (!AppUtils.isEmpty(roomTag))
		{
			openHome();
			publishRoomLink(new NavigationObject(roomTag, contentId));
		}
	}

	void openVipSubscription()
	{
		Context context = contextRef.get();
		if (context != null)
		{
			// When no paygate is needed, the link just returns the user to home.
			boolean vipEnabled = VipManager.needsPaygate();
			if (vipEnabled)
			{
				VipManager.openPaygateForType(context, 2);
			}
			else
			{
				openHome();
			}
		}
	}

	private String getFirstSegment(DeepLink deepLink)
	{
		return deepLink.getSegments().get(0);
	}

	private void showViewedContent(ViewedContent viewedContent)
	{
		if (contextRef.get() == null)
		{
			return;
		}

		// Null content goes to the loader as null, and the loader then reports null at once
		// without a request, which reaches onViewed.
		Content content = viewedContent == null ? null : viewedContent.getContent();
		// Each call replaces any earlier loader.
		viewedContentLoader = new ViewedContentLoader(this);
		viewedContentLoader.loadContent(content);
	}

	private void showNoContent()
	{
		// Sends a missing result through the same loader path, so onViewed is still called, with
		// null.
		showViewedContent(null);
	}

	private void publishWindowLink(NavigationObject navigationObject)
	{
		WindowNavigationMediator.getInstance().publishWindowDeepLink(navigationObject);
	}

	private void publishRoomLink(NavigationObject navigationObject)
	{
		WindowNavigationMediator.getInstance().publishRoomDeepLink(navigationObject);
	}

	private void openHome()
	{
		Context context = contextRef.get();
		if (context != null)
		{
			Class<?> nextActivity = ComponentFacade.getHomeComponent().getHandler();
			Intent intent = new Intent(context, nextActivity);
			// Clear-top together with single-top removes activities above an existing home
			// instance and reuses that instance instead of creating another.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	@Override
	public void onViewed(ViewedContent viewedContent)
	{
		Context context = contextRef.get();
		if (context != null)
		{
			// Reached for real and for missing content alike, so null can be passed on to the
			// cinema launcher.
			CinemaLauncher.launch(context, viewedContent, "unknown_context");
		}
	}

	// Subclasses ==========================================================================

	private static class ContentRequestCallback extends WeakCallerCallback
	{

		@Override
		public void onSuccessCalled(Object response, Object callerObj)
		{
			handleResponse((ViewedContent) response, (DeepLinkHandler) callerObj);
		}

		private ContentRequestCallback(DeepLinkHandler caller)
		{
			super(caller);
		}

		public void handleResponse(final ViewedContent response, final DeepLinkHandler caller)
		{
			// Both a null response and a response without content go to showNoContent.
			if (response != null && response.getContent() != null)
			{
				caller.showViewedContent(response);
			}
			else
			{
				caller.showNoContent();
			}
		}
	}

}
