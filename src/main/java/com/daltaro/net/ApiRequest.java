package com.daltaro.net;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.creator.unicornisland.R;
import com.daltaro.AppConfig;
import com.daltaro.AppToolkit;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ErrorCode;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.parsers.Parsers;
import com.daltaro.utils.AlertNotifier;
import com.daltaro.utils.network.NetworkInfo;
import com.sileria.net.RemoteException;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * ApiRequest should be extended to express request call methods and types with their signatures and metadata.
 *
 * @param <T> The expected response type for the request.
 */
@SuppressLint("SimpleDateFormat")
public abstract class ApiRequest<T> {
    protected String mEndpoint;

    private Class mClazz;

    /**
     * Carries the nonzero error code from an API response so callers can react to specific server
     * errors.
     */
    public static class VictoriousParseError extends ParseError {
        private int mError;

        public VictoriousParseError(int error) {
            mError = error;
        }

        public int getError() {
            return mError;
        }
    }

    public boolean isMultipartRequest() {
        return this.mIsMultipartRequest;
    }

    private boolean mIsMultipartRequest;
    private boolean mShouldUrlEncodeParams;

    /**
     * The endpoint setting that should be reflected from the current app and requests.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerEndpointType {
    }

    public static final String HTTP = "http";
    private static final String SERVER_DEV = "-dev";
    private static final String SERVER_STAGING = "-staging";
    private static final String SERVER_PROD = "";

    private static final String UA_BUILD_TOKEN = "build";
    private static final String UA_APP_ID_TOKEN = "aid";
    private static final String UA_DEVICE_ID_TOKEN = "uuid";
    static final String UA = "User-Agent";
    static final String AUTH = "Authorization";
    static final String DATE = "Date";
    static final String CONTENT_TYPE = "Content-Type";
    static final String ACCEPT = "Accept";
    static final String LANGUAGE = "Accept-Language";
    static final String APP_VERSION = "X-Client-App-Version";
    static final String PLATFORM = "X-Client-Platform";
    static final String OS_VERSION = "X-Client-OS-Version";
    static final String SESSION_ID = "X-Client-Session-ID";
    static final String NETWORK_TYPE = "X-Client-Network-Type";
    static final String EXPERIMENT_IDS = "X-Client-Experiment-IDs";

    private static final String USER_ID_ANONYMOUS = "0";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    private final Model model = Model.getInstance();
    private final String mUserAgent;
    private String mRequestUri;
    private int method = -1;

    /**
     * The method code must be one getMethodString accepts, or getAuthToken throws; -1 is rejected
     * there.
     */
    protected ApiRequest(Class clazz, boolean shouldUrlEncodeParams, boolean isMultipartRequest, int method) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        BackendEndpoint endpoint = userPreferences.getBackendEndpoint();
        mShouldUrlEncodeParams = shouldUrlEncodeParams;
        mIsMultipartRequest = isMultipartRequest;
        this.method = method;

        // Format is "agent aid:appId uuid:deviceId build:number", and it also feeds the auth hash,
        // so any change alters every signature.
        mUserAgent = String.format(Locale.US, "%s %s:%s %s:%s %s:%s",
                AppUtils.getUserAgent(),
                UA_APP_ID_TOKEN, getAppId(endpoint),
                UA_DEVICE_ID_TOKEN, userPreferences.getUuid(),
                UA_BUILD_TOKEN, AppConfig.buildNumber);

        mEndpoint = endpoint.getEndpoint();

        mClazz = clazz;
    }

    String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Any endpoint other than DEV or STAGING falls back to the production app id.
     */
    public static String getAppId(BackendEndpoint endpoint) {
        String appId;
        Resources res = VictoriousApp.getAppResources();
        switch (endpoint) {
            case DEV:
                appId = res.getString(R.string.dev_app_id);
                break;

            case STAGING:
                appId = res.getString(R.string.staging_app_id);
                break;

            case PROD:
            default:
                appId = res.getString(R.string.prod_app_id);
                break;
        }
        return appId;
    }

    /**
     * @return Full request URI (host +  path).
     *
     * @throws MalformedURLException if provided url is invalid.
     */
    protected final URL prepareURL() throws MalformedURLException {
        String urlString = prepareUrlString();
        return new URL(urlString);
    }

    /**
     * @return Full request URI (host + path) as a string not a URL.
     */
    protected String prepareUrlString() {
        return mEndpoint + getRequestUri();
    }

    String getRequestUri() {
        return mRequestUri;
    }

    protected final void setRequestUri(String requestUri) {
        this.mRequestUri = requestUri;
    }

    protected final void setEndPoint(String endpoint) {
        this.mEndpoint = endpoint;
    }

    /**
     * Adds the parent "stream_id" to all the items inside the root stream.
     *
     * @param sequenceList The list of the sequence to update recursively.
     * @param streamId The id to add to be saved themselves. This giving are relationship between
     *                 the sequence and it's parent stream.
     */
    private static void setStreamId(List<Sequence> sequenceList, String streamId) {
        int size = sequenceList.size();
        for (int i = 0; i < size; i++) {
            Sequence sequence = sequenceList.get(i);
            sequence.setStreamId(streamId);

            // Recursivly update the sub streams
            List<Sequence> subSequences = sequence.getStreamItems();
            if (!AppUtils.isEmpty(subSequences)) {
                setStreamId(subSequences, sequence.getId());
            }
        }
    }

    public int getMethod() {
        return method;
    }

    /**
     * @param date RFC 822 format date.
     *
     * @return The auth token.
     */
    public String getAuthToken(String date) {
        // Requests without a full login (id and token) are signed as user "0" with an empty token.
        String userId = USER_ID_ANONYMOUS;
        String token = "";
        final UserLogin userLogin = model.getUserLogin();
        if ((userLogin != null) && (userLogin.getId() != null) && (userLogin.getToken() != null)) {
            userId = getUserId(userLogin);
            token = userLogin.getToken();
        }

        // An absolute request URI is cut down to its encoded path, so the signature covers only
        // the path; this rewrites mRequestUri for later use.
        if (mRequestUri.startsWith(HTTP)) {
            mRequestUri = Uri.parse(mRequestUri).getEncodedPath();
        }

        String authorization;
        try {
            // The hash input is date, path, user agent, token and method name joined in that
            // order, so the server must use the same order; the Date header must match the date
            // passed in.
            authorization = date + mRequestUri + mUserAgent + token + getMethodString(getMethod(), getClass());
            authorization = "BASIC " + userId + ":" + AppUtils.sha1Hex(authorization);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If hashing fails the header carries only the user id, with no signature.
            authorization = "BASIC " + userId;
        }

        return authorization;
    }

    /**
     * @return A map of the header values provided for this request.
     */
    public Map<String, String> getHeaders() {
        // One date string is used for both the signature and the Date header so the two always
        // match.
        String date = getDateFormat(new Date());
        ArrayMap<String, String> result = new ArrayMap<>(20);
        result.put(AUTH, getAuthToken(date));
        result.put(DATE, date);
        result.put(UA, mUserAgent);
        result.put(ACCEPT, "application/json");
        result.put(LANGUAGE, Locale.getDefault().toString());
        result.put(APP_VERSION, AppConfig.buildVersion);
        result.put(PLATFORM, "Android");
        result.put(OS_VERSION, Build.VERSION.RELEASE);
        result.put(SESSION_ID, Model.getSessionId().toString());
        String type = NetworkInfo.getNetworkType();
        if (!type.equals("")) {
            result.put(NETWORK_TYPE, type);
        }

        // Experiments IDs
        Set<String> enabledExperimentIds = AppToolkit.getInstance().getSettings().getEnabledExperiments();
        if (!enabledExperimentIds.isEmpty()) {
            StringBuilder experimentHeader = new StringBuilder();
            final int size = enabledExperimentIds.size();
            int it = 0;
            for (String experimentId : enabledExperimentIds) {
                experimentHeader.append(experimentId);
                // Commas go between ids only, so three ids give "a,b,c" with no trailing comma.
                if (it < (size - 1)) {
                    experimentHeader.append(",");
                    it++;
                }
            }
            result.put(EXPERIMENT_IDS, experimentHeader.toString());
        }

        return result;
    }

    String getBodyContentType() {
        // method code 1 is POST
        if (mIsMultipartRequest && (getMethod() == 1)) {
            return "multipart/form-data; " +
                    "boundary=514y481u1830l";
        } else {
            return "application/x-www-form-urlencoded";
        }
    }

    /**
     * @return A Map of parameters representing the request body to this request.
     */
    protected abstract Map<String, String> getParams();

    public final boolean shouldUrlEncodeParams() {
        return mShouldUrlEncodeParams;
    }

    /**
     * Intercept the response flow of the data got from the server. This method parses the response to a local data model.
     */
    protected <R> R processData(String data) throws ParseError {
        ApiResponse response;
        try {
            response = (ApiResponse) parseData(data);
        } catch (ParseException | RemoteException e) {
            throw new ParseError(e);
        }

        // A null parse result, including when no parser is registered for the class, is reported
        // as a bare error.
        if (response == null) {
            throw new ParseError(); // Empty error
        }

        int error = response.getError();

        if (error != 0) { // If not OK
            // An authorization error also clears the session before the error is thrown.
            if (error == ErrorCode.AUTHORIZATION.getCode()) {
                model.resetSession();
            }

            throw new VictoriousParseError(error);
        }

        // Every answer tells what the main stage shows now; none means the stage is empty.
        AlertNotifier.dispatchMainStageAlert(Parsers.getMapper(), response);

        String streamId = response.getStreamId();

        if (streamId != null) {
            // Data that is not a sequence list is returned unchanged and gets no stream ids.
            try { // Casting for exception
                setStreamId((List<Sequence>) response.getData(), streamId);
            } catch (ClassCastException e) {
                // Data is not a sequence list
            }
        }

        return (R) response.getData();
    }

    /**
     * Encoding lets ids with reserved characters go into the header; if encoding fails the
     * anonymous id is used.
     */
    private String getUserId(UserLogin userLogin) {
        String userId;

        try {
            userId = URLEncoder.encode(userLogin.getId(), DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            userId = USER_ID_ANONYMOUS;
        }

        return userId;
    }

    /**
     * Parses passed data to the new object of type [T].
     *
     * @param data Raw data String from the server.
     *
     * @return New object of [T] type parsed from the server data.
     *
     * @throws ParseException indicates failure in data parse.
     * @throws RemoteException ...
     */
    private T parseData(String data) throws ParseException, RemoteException {
        T result;
        DataParser parser = Parsers.getDataParser(mClazz);
        result = (T) (parser != null ? parser.parse(data) : null);

        return result;
    }

    /**
     * @param methodCode If DEPRECATED_GET_OR_POST (-1) is passed, an IllegalArgumentException will be thrown!
     * @param clazz Enclosing class that calls this method or passes the RestMethod Code, mostly for debugging.
     *
     * @return The HTTP/1.1 method with the methodCode as the HTTP verb.
     *
     * @throws IllegalArgumentException
     */
    private static String getMethodString(int methodCode, Class clazz) {
        String result;

        switch (methodCode) {
            case -1:
                throw new IllegalArgumentException("Should not use DEPRECATED_GET_OR_POST at class:" +
                        clazz + ". Was method param of constructor set?");
            case 0:
                result = "GET";
                break;

            case 1:
                result = "POST";
                break;

            case 2:
                result = "PUT";
                break;

            case 3:
                result = "DELETE";
                break;

            case 4:
                result = "HEAD";
                break;

            case 5:
                result = "OPTIONS";
                break;

            case 6:
                result = "TRACE";
                break;

            case 7:
                result = "PATCH";
                break;

            default:
                throw new IllegalArgumentException("Invalid HTTP method code:" + methodCode + " at class:" + clazz);
        }

        return result;
    }

    /**
     * One stop shopping call for getting a correctly formatted auth header date.
     * @return RFC 822 date format String.
     */
    protected static String getDateFormat(Date date) {
        // SimpleDateFormat is not thread-safe, so the shared instance is locked during formatting.
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }
}
