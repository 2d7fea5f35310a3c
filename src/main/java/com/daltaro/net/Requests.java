/*
 * Static entry points the app uses to call the backend. Each method builds one request object from
 * its arguments and hands it to a new VolleyTask along with an ApiCallback; the Cancellable
 * methods return the task's handle so the caller can stop the call. Results and errors reach the
 * caller only through that callback. Fire-and-forget calls (tracking pings, the read-all mark,
 * votes, alert acknowledgement, blocking, closing a VIP event, performance analytics) pass an
 * IgnoredCallback, so their outcome is dropped. The class keeps no state between calls apart from
 * its log tag.
 */
package com.daltaro.net;

import android.util.Log;

import com.daltaro.AppConfig;
import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.Alert;
import com.daltaro.model.CreatorAnswer;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.DormantStatement;
import com.daltaro.model.GifImage;
import com.daltaro.model.InitData;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.NotificationsPayload;
import com.daltaro.model.PerfAnalytics;
import com.daltaro.model.PurchaseProducts;
import com.daltaro.model.Sequence;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.festival.Hashtags;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.Stickers;
import com.daltaro.model.festival.Token;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.model.festival.VideoSessionToken;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.utils.Cancellable;

import java.util.Collection;
import java.util.List;

/**
 * Final and made only of static members, so callers use it through the class name and no instance
 * is needed.
 */
public final class Requests {

	/**
	 * Log tag used only by the debug-build error log in sendTrackingPingForAppError(int, String).
	 */
	private static final String TAG = Requests.class.getSimpleName();

	/**
	 * Fetches the app template. TemplateRequest's parsing step also writes the raw response to the
	 * cache database and records the fetch time, so a successful call changes local state as well
	 * as returning InitData.
	 */
	public static Cancellable getTemplateInitData(final ApiCallback<InitData> callback) {
		return new VolleyTask<>(callback).execute(new TemplateRequest());
	}

	/**
	 * Built through a static factory rather than a constructor. The statement, base URL and app id
	 * are passed through unchanged.
	 */
	public static Cancellable getDormantStatement(final ApiCallback<DormantStatement> callback, final String statement,
		final String baseUrl, final String appId) {
		return new VolleyTask<>(callback)
			.execute(DormantStatementRequest.getDormantStatementRequest(statement, baseUrl, appId));
	}

	/**
	 * Uses the FestivalFeedConfig and FestivalFeedRequest from this package. getCinemaFeed below
	 * takes classes with the same simple names from the cinema package.
	 */
	public static Cancellable getFestivalFeed(final ApiCallback<ViewedContents> callback,
		final FestivalFeedConfig config) {
			return new VolleyTask<>(callback).execute(new FestivalFeedRequest(config));
	}

	/**
	 * The cinema config and request share simple names with the festival ones in this package, so
	 * they are written fully qualified to avoid a clash in the imports.
	 */
	public static Cancellable getCinemaFeed(final ApiCallback<ViewedContents> callback,
		final com.daltaro.cinema.request.FestivalFeedConfig config) {
		return new VolleyTask<>(callback).execute(new com.daltaro.cinema.request.FestivalFeedRequest(config));
	}

	public static Cancellable getContentFeed(final ApiCallback<ViewedContents> callback, final ContentFeedConfig config) {
		return new VolleyTask<>(callback).execute(new ContentFeedRequest(config));
	}

	/**
	 * The callback's data is typed Object, so callers can rely only on whether the report
	 * succeeded or failed.
	 */
	public static Cancellable flag(final ApiCallback<Object> callback, final String contentId, final String reason) {
		return new VolleyTask<>(callback).execute(new FlagContentRequest(contentId, reason));
	}

	/**
	 * The request fills fullUri with currentSeek, roomId and contentId. An empty roomId becomes an
	 * empty string. When contentId is empty, the request sets no path or endpoint of its own.
	 */
	public static Cancellable createSticker(final ApiCallback<ViewedContents> callback, final long currentSeek,
		final String roomId, final String contentId, final String fullUri) {
			return new VolleyTask<>(callback).execute(new StickerCreationRequest(currentSeek, roomId, contentId, fullUri));
	}

	public static Cancellable delete(final ApiCallback<Object> callback, final String contentId) {
		return new VolleyTask<>(callback).execute(DeleteContentRequest.getDeleteContentRequest(contentId));
	}

	/**
	 * Kept for older callers. SequenceGetRequest filters the returned list down to sequences that
	 * have a category or a stream content type.
	 */
	@Deprecated
	public static Cancellable getSequence(final ApiCallback<List<Sequence>> callback, final String id) {
		return new VolleyTask<>(callback).execute(new SequenceFetchRequest(id));
	}

	/**
	 * The factory takes accessControlLevel before roomId, the reverse of this method's parameter
	 * order, so swapping either signature without the other silently mixes the two strings.
	 */
	public static Cancellable getViewedContent(final ApiCallback<ViewedContent> callback, final String sequenceId,
		final String roomId, final String accessControlLevel) {
		return new VolleyTask<>(callback).execute(ViewedContentRequest.getContentFetchRequest(sequenceId, accessControlLevel, roomId));
	}

	/**
	 * SearchHashtagsRequest removes every '#' from hashtag before building the URL, so "#music"
	 * and "music" send the same query. hashtag must not be null, because replace is called on it
	 * directly.
	 */
	public static Cancellable hashtagSearch(final ApiCallback<Hashtags> callback, final String fullUri,
		final String hashtag) {
		return new VolleyTask<>(callback).execute(new SearchHashtagsRequest(fullUri, hashtag));
	}

	/**
	 * page is passed through to GifSearchRequest without any check on its range.
	 */
	public static Cancellable searchGif(final ApiCallback<List<GifImage>> callback,
		final String query, final int page) {
		return new VolleyTask<>(callback).execute(new GifSearchRequest(query, page));
	}

	public static Cancellable trendingGifs(final ApiCallback<List<GifImage>> callback, final int page) {
		return new VolleyTask<>(callback).execute(new TrendingGifsRequest(page));
	}

	public static Cancellable trendingHashtags(final ApiCallback<Hashtags> callback, final String fullUri) {
		return new VolleyTask<>(callback).execute(new TrendingHashtagsRequest(fullUri));
	}

	/**
	 * The device token is sent alongside the credentials so the backend can tie the login to this
	 * device.
	 */
	public static Cancellable login(final ApiCallback<UserLogin> callback, final String username,
									final String password, final String deviceToken) {
		return new VolleyTask<>(callback).execute(new LoginRequest(username, password, deviceToken));
	}

	public static Cancellable logout(final ApiCallback<Object> callback) {
		return new VolleyTask<>(callback).execute(new LogoutRequest());
	}

	public static Cancellable facebookLogin(final ApiCallback<UserLogin> callback, final String token) {
		return new VolleyTask<>(callback).execute(new AccountCreateFacebookRequest(token));
	}

	public static Cancellable forgotPwd(final ApiCallback<String> callback, final String emailAddress) {
		return new VolleyTask<>(callback).execute(new ForgotPwdRequest(emailAddress));
	}

	/**
	 * On success, ResetPwdRequest copies pwd onto the returned UserLogin, so the callback receives
	 * the newly set password together with the login data.
	 */
	public static Cancellable resetPwd(final ApiCallback<UserLogin> callback, final String pwd, final String token,
									   final String deviceToken) {
		return new VolleyTask<UserLogin>(callback).execute(new ResetPwdRequest(pwd, token, deviceToken));
	}

	/**
	 * The request is built by a factory from the User and device token before being executed.
	 */
	public static Cancellable createAccount(final ApiCallback<UserLogin> callback, final User user,
											final String deviceToken) {
		final AccountCreateRequest request = AccountCreateRequest.newCreateRequest(user, deviceToken);
		return new VolleyTask<>(callback).execute(request);
	}

	/**
	 * Same pattern as createAccount, but the callback only gets an Object result, so success or
	 * failure is what matters.
	 */
	public static Cancellable updateAccount(final ApiCallback<Object> callback, final UserLogin user,
			final String deviceToken) {
		final AccountUpdateRequest request = AccountUpdateRequest.newUpdateRequest(user, deviceToken);
		return new VolleyTask<>(callback).execute(request);
	}

	public static Cancellable registerForPushNotifications(final ApiCallback<List<String>> callback,
		final String deviceToken) {
		return new VolleyTask<>(callback).execute(new RegisterPushIdRequest(deviceToken));
	}

	public static Cancellable getNotificationsList(final ApiCallback<NotificationsPayload> callback, final String token) {
		return new VolleyTask<>(callback).execute(new NotificationsListRequest(token));
	}

	/**
	 * Takes no callback. The result is discarded through IgnoredCallback, but the Cancellable is
	 * still returned so the call can be stopped.
	 */
	public static Cancellable markAllNotificationsRead(final String token) {
		return new VolleyTask<Object>(new IgnoredCallback<>()).execute(new NotificationMarkReadRequest(token));
	}

	public static Cancellable getUnreadNotificationCount(final ApiCallback<Integer> callback) {
		return new VolleyTask<>(callback).execute(new NotificationUnreadCountRequest());
	}

	/**
	 * Returns early when AppUtils.isEmpty reports fullUri empty. Otherwise it sends one ping whose
	 * result is ignored. Nothing is returned, so the ping cannot be cancelled.
	 */
	public static void sendTrackingPing(String fullUri) {
		if (AppUtils.isEmpty(fullUri)) {
			return;
		}
		new VolleyTask<>(new IgnoredCallback<>()).execute(
			TrackingRequest.createPingTrackingRequest(fullUri));
	}

	/**
	 * Sends one independent request per URL in iteration order. A URL that appears twice is pinged
	 * twice. An empty or null collection sends nothing.
	 */
	public static void sendTrackingPing(Collection<String> fullUrls) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}
		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>()).execute(TrackingRequest.createPingTrackingRequest(url));
		}
	}

	/**
	 * Delegates each URL to the single-URL overload, which skips empty entries one by one instead
	 * of failing the whole batch.
	 */
	@SuppressWarnings("all")
	@Deprecated
	public static void sendTrackingPingForAppError(Collection<String> fullUrls, int error, String errorDetails) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}
		for (final String url : fullUrls) {
			sendTrackingPingForAppError(url, error, errorDetails);
		}
	}

	/**
	 * Reports to the error analytics URL taken from the loaded template data. If no InitData has
	 * been loaded yet, the ping is skipped. In debug builds the error is still logged either way,
	 * after the ping attempt.
	 */
	public static void sendTrackingPingForAppError(int error, String errorDetails) {
	    if (Model.getInstance().getInitData() != null) {
            sendTrackingPingForAppError(Model.getInstance().getInitData().getTrackingResources().getErrorAnalyticsUrl(),
                error, errorDetails);
        }
	    if (AppConfig.debug) {
	        Log.e(TAG, "Application error. Error code: " + error + " Details: " + errorDetails);
        }
	}

	/**
	 * Single-URL error ping. An empty fullUri sends nothing. Otherwise the error code and details
	 * go into the request built by TrackingRequest.
	 */
	public static void sendTrackingPingForAppError(String fullUri, int error, String errorDetails) {
		if (AppUtils.isEmpty(fullUri)) {
			return;
		}
		new VolleyTask<>(new IgnoredCallback<>())
			.execute(TrackingRequest.createAppErrorTrackingRequest(fullUri, error, errorDetails));
	}

	/**
	 * Sends one session-time request per URL, tagged with roomId and the number of seconds.
	 * Results are ignored.
	 */
	@Deprecated
	public static void sendTrackingPingWithSessionTime(Collection<String> fullUrls, String roomId,
													   final int seconds) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}

		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>()).execute(
				TrackingRequest.createSessionTimeRequest(url, roomId, seconds));
		}

	}

	/**
	 * Same as the overload above but without a room id.
	 */
	@Deprecated
	public static void sendTrackingPingWithSessionTime(Collection<String> fullUrls, final int seconds) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}

		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>())
				.execute(TrackingRequest.createSessionTimeRequest(url, seconds));
		}
	}

	/**
	 * StickerTrayRequest splits fullUri into scheme, host and path, so the tray can be served from
	 * a host other than the default backend.
	 */
	public static Cancellable getStickerTray(final ApiCallback<Stickers> callback, final String fullUri) {
		return new VolleyTask<>(callback).execute(new StickerTrayRequest(fullUri));
	}

	@Deprecated
	public static Cancellable uploadMedia(final ApiCallback<String> callback, final MediaUpload mediaUpload) {
		return new VolleyTask<>(callback).execute(new MediaUploadRequest(mediaUpload));
	}

	/**
	 * The room id and user token are forwarded to the upload request together with the media.
	 */
	public static Cancellable uploadComposerMedia(final ApiCallback<String> callback,
		final MediaUpload mediaUpload, final String roomId, final String userToken) {
			return new VolleyTask<>(callback).execute(new ComposerMediaUploadRequest(mediaUpload, roomId, userToken));
	}

	/**
	 * Like uploadComposerMedia, for text-only posts, with a receipt passed through as well.
	 */
	public static Cancellable uploadComposerTextOnly(final ApiCallback<String> callback,
		final TextOnlyUpload upload, final String roomId, final String userToken, final String receipt) {
				return new VolleyTask<>(callback).execute(new ComposerTextOnlyUploadRequest(upload, roomId, userToken, receipt) );
	}

	public static Cancellable sendQAMedia(final ApiCallback<CreatorAnswer> callback,
		final String videoToken) {
		return new VolleyTask<>(callback).execute(new QAMediaPost(videoToken));
	}

	public static Cancellable getTos(final ApiCallback<String> callback) {
		return new VolleyTask<>(callback).execute(new TOSRequest());
	}

	/**
	 * Fire-and-forget analytics send. The returned Cancellable is the only handle on it.
	 */
	public static Cancellable performanceAnalyticsTrack(final PerfAnalytics.TrackObject aObject) {
		return new VolleyTask<>(new IgnoredCallback<>()).execute(new PerfAnalyticsRequest(aObject));
	}

	/**
	 * Both the callback and the request parameters come from the config object, so
	 * relatedContentRequestConfig must not be null.
	 */
	public static Cancellable getRelatedContentForUser(final RelatedContentRequestConfig relatedContentRequestConfig) {
		return new VolleyTask<>(relatedContentRequestConfig.getCallback()).execute(new RelatedContentForUserRequest(relatedContentRequestConfig));
	}

	public static Cancellable getDevicePreferences(final ApiCallback<DevicePreferences> callback) {
		return new VolleyTask<>(callback).execute(new DevicePreferencesGetRequest());
	}

	public static Cancellable getChatToken(final ApiCallback<Token> callback,
		final String roomId, final String userToken) {
		return new VolleyTask<>(callback).execute(ChatTokenRequest.getTokenRequest(roomId, userToken));
	}

	public static Cancellable getLiveStreamVideoSessionToken(final ApiCallback<VideoSessionToken> callback,
		final String channelId, final String contentId, final String userToken, final String receipt) {
		return new VolleyTask<>(callback)
				.execute(LiveStreamVideoTokenRequest.getTokenRequest(channelId, contentId, userToken, receipt));
	}

	public static Cancellable closeVipEvent(final String roomId) {
		return new VolleyTask<>(new IgnoredCallback<>()).execute(new CloseVipEventRequest(roomId));
	}

	public static Cancellable updateDevicePreferences(final ApiCallback<DevicePreferences> callback,
		final DevicePreferences data) {
		return new VolleyTask<>(callback).execute(new DevicePreferencesPostRequest(data));
	}

	/**
	 * Explicit type arguments pin the ignored result to Object. The caller gets no feedback on
	 * whether the vote was accepted.
	 */
	public static Cancellable vote(final String sequenceId, final String vote, final String roomId,
		final String token) {
		return new VolleyTask<Object>(new IgnoredCallback<Object>())
			.execute(new VoteContentRequest(sequenceId, vote, roomId, token));
	}

	public static Cancellable voteUser(final ApiCallback<Object> callback, final String userId,
		final String token) {
		return new VolleyTask<>(callback).execute(new VoteUserRequest(userId, token));
	}

	public static Cancellable createAlert(final ApiCallback<Alert> callback,
		final String content, final String contentId) {
			return new VolleyTask<>(callback).execute(new AlertCreateRequest(content, contentId));
	}

	public static Cancellable acknowledgeAlert(final String alertId) {
		return new VolleyTask<>(new IgnoredCallback<>()).execute(new AlertAcknowledgeRequest(alertId));
	}

	/**
	 * Sends the purchase receipt, product id and user token for the backend to check. The callback
	 * receives the resulting PurchaseData.
	 */
	public static Cancellable validateVipSubscription(final ApiCallback<PurchaseData> callback,
													final String receiptKey,
													final String productId,
													final String userToken) {
		return new VolleyTask<>(callback)
				.execute(new VipSubscriptionPostRequest(receiptKey, productId, userToken));
	}

	public static Cancellable getUserDetails(final ApiCallback<UserLogin> callback, final String userId,
															 final String userToken) {
		return new VolleyTask<UserLogin>(callback).execute(UserInfoRequest.getUserDetails(userId, userToken));
	}

	public static Cancellable blockUserRequest(final String myAppId, final String blockedUserAppId) {
		return new VolleyTask<>(new IgnoredCallback<>()).execute(new BlockUserRequest(myAppId, blockedUserAppId));
	}

	public static Cancellable getProductList(final ApiCallback<PurchaseProducts> callback,
																	 final String productList) {
		return new VolleyTask<PurchaseProducts>(callback).execute(PurchaseProductListRequest.getProducts(productList));
	}

	public static Cancellable validateUsername(final ApiCallback<UsernameValidation> callback, final String username,
		final String userToken) {
			return new VolleyTask<>(callback).execute(new ValidateUsernameRequest(username, userToken));
	}

	/**
	 * No-op ApiCallback for calls whose outcome the caller does not need. Both success and failure
	 * are swallowed, so errors from these requests surface nowhere through this path.
	 */
	public static class IgnoredCallback<T> implements ApiCallback<T> {

		@Override public void onSuccess(final T data) {
			// ignore
		}

		@Override public void onFailure(final ApiException exception) {
			// ignore
		}
	}

	/**
	 * Sends one request per URL built by
	 * TrackingRequest.createRoomIdAndTriggerAndContentIdRequest. An empty collection sends
	 * nothing.
	 */
	@Deprecated
	public static void sendTrackingPingWithRoomIdAndTriggerAndContentId(Collection<String> fullUrls) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}

		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>()).execute(
				TrackingRequest.createRoomIdAndTriggerAndContentIdRequest(url));
		}
	}

	/**
	 * Sends one component-view ping per URL, ignoring the results.
	 */
	@Deprecated
	public static void sendComponentViewTrackingPing(Collection<String> fullUrls) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}

		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>()).execute(
				TrackingRequest.createComponentViewTrackingRequest(url));
		}
	}

	/**
	 * Same as the overload above, but each request also carries timeCurrent.
	 */
	@Deprecated
	public static void sendComponentViewTrackingPing(Collection<String> fullUrls, String timeCurrent) {
		if (AppUtils.isEmpty(fullUrls)) {
			return;
		}

		for (final String url : fullUrls) {
			new VolleyTask<>(new IgnoredCallback<>()).execute(
				TrackingRequest.createComPonentViewTrackingRequest(url, timeCurrent));
		}
	}

}
