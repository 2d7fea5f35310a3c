/*
 * Builds GET requests for tracking pings and client error reports whose response body is never
 * read. Each factory fills a macro template URL, mostly through UriParser: its parse() substitutes
 * the given values and strips every macro left unset. One factory instead hands the template to
 * the PayGateTracker singleton. The private constructor keeps the finished URL, which
 * prepareUrlString sends as is, and records only its encoded path as the request URI.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.paygate.PayGateTracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackingRequest extends GetRequest<Object>
{
    /**
     * Error codes sent through the ERROR_TYPE macro. Values are sparse and not declared in numeric
     * order (120 comes before 110, 260 before 240), so a new code must be checked against every
     * value here, not just the last one.
     */
    public static final int CLIENT_ERROR_UNKNOWN = -1;
    public static final int CLIENT_ERROR_FACEBOOK = 1;
    public static final int CLIENT_ERROR_TWITTER = 2;
    public static final int CLIENT_ERROR_LEVELUP_MISSING_ANIMATIONBADGE = 3;
    public static final int CLIENT_ERROR_ACHIEVEMENT_MISSING_ANIMATIONBADGE = 4;
    public static final int CLIENT_ERROR_STATICPROFILEHEADER_MISSING_ANIMATIONBADGE = 5;
    @SuppressWarnings("unused")
    public static final int CLIENT_ERROR_ALERT_HAS_USER_BUT_NO_FANLOYALTY = 6;
    public static final int CLIENT_ERROR_MISSING_CURRENT_USER_PROFILE_SCREEN = 7;
    public static final int CLIENT_ERROR_MISSING_TROPHY_CASE_SCREEN = 8;
    @SuppressWarnings("unused")
    public static final int CLIENT_ERROR_ALERT_HAS_NULL_USER = 9;
    public static final int CLIENT_ERROR_MISSING_TROPHY_CASE_ICON = 10;
    public static final int CLIENT_ERROR_MISSING_USER_UNLOCKEDACHIEVEMENTS = 11;
    public static final int CLIENT_ERROR_TROPHYSCREEN_HAS_NO_ACHIEVEMENTS = 12;
    public static final int CLIENT_ERROR_CHECK_INVARIANTS_FAILED = 13;
    public static final int CLIENT_ERROR_START_ACTIVITY_FAILED = 14;
    public static final int CLIENT_ERROR_EXTERNAL_STORAGE = 15;
    public static final int CLIENT_ERROR_MISSING_TOKEN = 20;
    public static final int CLIENT_ERROR_UNSUPPORTED_APP = 30;
    public static final int CLIENT_ERROR_BAD_TOKEN = 40;
    public static final int CLIENT_ERROR_UNSUPPORTED_PROTOCOL = 50;
    public static final int CLIENT_ERROR_FAILED_SOCKET_PARSING = 60;
    public static final int CLIENT_ERROR_MISSING_APP_ID = 70;
    public static final int CLIENT_ERROR_FAILED_TO_INIT_BRANCH_IO = 120;
    public static final int CLIENT_ERROR_MISSING_DEEPLINK_PUSH_NOTIFICATION = 110;
    public static final int CLIENT_ERROR_WRONG_VIP_SETUP = 210;
    public static final int CLIENT_ERROR_STICKER_RESPONSE = 220;
    public static final int CLIENT_ERROR_VIDEO = 230;
    public static final int CLIENT_ERROR_REMOTE_VIDEO = 231;
    public static final int CLIENT_ERROR_VIDEO_MISSING_URL = 232;
    public static final int CLIENT_ERROR_VIDEO_YOUTUBE = 233;
    public static final int CLIENT_ERROR_VIDEO_VIDEO_EMPTY_ASSETS = 234;
    public static final int CLIENT_ERROR_RELATED_CONTENT_MISSING_ASSETS = 260;
    public static final int CLIENT_ERROR_CINEMA_MISSING_TEMPLATE = 240;
    public static final int CLIENT_ERROR_CINEMA_ADAPTER_ILLEGAL_VIEWTYPE = 250;
    public static final int CLIENT_ERROR_VIEWED_CONTENT_DISPLAY_WRAPPER_NULL_CONTEXT = 302;
    public static final int CLIENT_ERROR_LIVE_STREAM_AUTHORIZATION = 500;
    public static final int CLIENT_ERROR_BAD_ROOM_NAVIGATION = 300;

    public static final int SERVER_ERROR_MODEL_VALIDATION_ERROR = 614;
    public static final int CLIENT_ERROR_PAY_GATE_TRANSACTION_FAIL = 400;
    public static final int CLIENT_ERROR_PAY_GATE_SETUP_ERROR = 401;
    public static final int CLIENT_ERROR_PAY_GATE_ON_QUERY_ERROR = 402;
    public static final int CLIENT_ERROR_PAY_GATE_EMPTY_SKU_LIST_FROM_GOOGLE_PLAY = 403;
    public static final int CLIENT_ERROR_PAY_GATE_VALIDATE_SUBSCRIPTION_FAIL = 404;
    public static final int CLIENT_ERROR_PAY_GATE_UNDEFINED_STATE = 405;
    public static final int CLIENT_ERROR_PAY_GATE_FAILED_RECEIPT_VERIFICATION = 406;

    private final String monitoringUrl;

    /**
     * Writes errorType in decimal and errorDetails URL-encoded. For example, errorType 14 replaces
     * %%ERROR_TYPE%% with 14, and parse() removes any other macro in urlBase.
     */
    public static TrackingRequest createAppErrorTrackingRequest(String urlBase,
                                                                @ClientErrorCode int errorType,
                                                                String errorDetails)
    {
        String url = new UriParser(urlBase)
                .errorType(errorType)
                .errorDetails(errorDetails)
                .parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createSessionTimeRequest(String monitoringUrl, int sessionTime)
    {
        String url = new UriParser(monitoringUrl)
                .sessionTime(sessionTime)
                .parse();
        return new TrackingRequest(url);
    }

    /**
     * roomId() skips a streamId that AppUtils.isEmpty reports empty, so %%ROOM_ID%% is then
     * stripped and only the session time is filled in.
     */
    public static TrackingRequest createSessionTimeRequest(
            String monitoringUrl,
            String streamId,
            int sessionTime
    )
    {
        String url = new UriParser(monitoringUrl)
                .roomId(streamId)
                .sessionTime(sessionTime)
                .parse();
        return new TrackingRequest(url);
    }

    /**
     * Returns a tracking request whose URL carries roomId, trigger, and contentId
     *
     * @param monitoringUrl ping url with macros
     */
    public static TrackingRequest createRoomIdAndTriggerAndContentIdRequest(String monitoringUrl)
    {
        // The URL comes from PayGateTracker instead of UriParser, so which macros are filled or
        // stripped here depends on that class.
        String url = PayGateTracker.getInstance().buildTrackingUri(monitoringUrl);
        return new TrackingRequest(url);
    }

    public static TrackingRequest createPingTrackingRequest(String monitoringUrl)
    {
        // With no macros declared, parse() only strips every macro token and normalizes slashes,
        // so the template is sent without its placeholders.
        monitoringUrl = new UriParser(monitoringUrl).parse();
        return new TrackingRequest(monitoringUrl);
    }

    public static TrackingRequest createComponentViewTrackingRequest(String monitoringUrl)
    {
        return createPingTrackingRequest(monitoringUrl);
    }

    public static TrackingRequest createComPonentViewTrackingRequest(
        String monitoringUrl,
        String roomId)
    {
        // The room id is substituted and the rest stripped here; createPingTrackingRequest then
        // runs a second parse over the already expanded URL.
        monitoringUrl = new UriParser(monitoringUrl).roomId(roomId).parse();
        return createPingTrackingRequest(monitoringUrl);
    }

    private TrackingRequest(String monitoringUrl)
    {
        super(Object.class, true);
        this.monitoringUrl = monitoringUrl;
        // Only the encoded path is recorded as the request URI; the scheme, host and query remain
        // only in monitoringUrl, which is what prepareUrlString sends.
        setRequestUri(Uri.parse(monitoringUrl).getEncodedPath());
    }

    @Override
    protected Object processData(String response) throws ParseError
    {
        // The response body is discarded; every successful ping yields null as its result.
        return null;
    }

    @Override
    protected String prepareUrlString()
    {
        // Returns the full expanded URL rather than an endpoint joined with a path, so a tracking
        // URL may point at any host.
        return monitoringUrl;
    }

    /**
     * Source-only marker on errorType; it has no runtime presence and, as declared, does not limit
     * which ints the factory accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientErrorCode {}

}
