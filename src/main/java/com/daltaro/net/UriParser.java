/*
 * Expands URL templates that contain %%NAME%% macros. Each setter records a macro token mapped to
 * its replacement text in the map this class extends, and returns this for chaining. parse() first
 * replaces every recorded token, then removes any macro still left, collapses doubled slashes,
 * drops one trailing slash and restores the scheme separator. Numeric setters always record a
 * value, while most string setters skip null or empty input, so that macro is stripped instead. A
 * later call for the same macro overwrites the earlier value.
 */
package com.daltaro.net;

import com.daltaro.AppUtils;
import com.sileria.net.NetUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keys are macro tokens and values are replacement strings; entries put directly through the map
 * bypass the encoding the setters apply.
 */
public class UriParser extends HashMap<String, String>
{
    public static final String CONTENT_ID = "%%CONTENT_ID%%";
    public static final String STICKER_ID = "%%STICKER_ID%%";
    public static final String NOTIF_ID = "%%NOTIF_ID%%";
    public static final String ROOM_ID = "%%ROOM_ID%%";
    public static final String USER_ID = "%%USER_ID%%";
    public static final String SKU = "%%SKU%%";
    public static final String COUNT = "%%COUNT%%";

    public static final String SESSION_TIME = "%%SESSION_TIME%%";
    public static final String PERCENTAGE = "%%PERCENTAGE%%";
    public static final String VIDEO_LENGTH = "%%VIDEO_LENGTH%%";
    public static final String VIEW_TIME = "%%VIEW_TIME%%";

    private static final String SCREEN = "%%SCREEN%%";
    private static final String SCREEN_ID = "%%SCREEN_ID%%";
    private static final String CONTEXT = "%%CONTEXT%%";
    private static final String PAGE_NUM = "%%PAGE_NUM%%";
    private static final String PAGE_SIZE = "%%PAGE_SIZE%%";
    private static final String ITEMS_PER_PAGE = "%%ITEMS_PER_PAGE%%";
    private static final String SIZE = "%%SIZE%%";
    private static final String FROM_INDEX = "%%FROM_INDEX%%";
    private static final String FROM_TIME = "%%FROM_TIME%%";
    private static final String TO_TIME = "%%TO_TIME%%";
    private static final String CONTROLS = "%%CONTROLS%%";
    private static final String USERNAME = "%%USERNAME%%";
    private static final String ACCOUNT_TYPE = "%%ACCOUNT_TYPE%%";
    private static final String HASHTAG = "%%HASHTAG%%";
    private static final String CREATOR_ANSWER_ID = "%%CREATOR_ANSWER_ID%%";
    private static final String ERROR_TYPE = "%%ERROR_TYPE%%";
    private static final String ERROR_DETAILS = "%%ERROR_DETAILS%%";

    /**
     * Matches %% followed by letters or underscores, then one or more %, so %%ROOM_ID%% is caught
     * whole; a token with digits in its name does not match and survives parse().
     */
    private static final String UNEXPECTED_PARAM = "%%[A-Za-z_]*%%*";
    private static final String UNEXPECTED_END_SLASH = "\\/$";

    private static final String PARENT_CONTENT_ID = "%%PARENT_CONTENT_ID%%";
    private static final String APP_ID = "%%APP_ID%%";
    private static final String USER_NAME = "%%USER_NAME%%";
    private static final String SEQUENCE_ID = "%%SEQUENCE_ID%%";
    private static final String STREAM_ID = "%%STREAM_ID%%";
    private static final String LIVE_STREAM_SESSION_ID = "%%LIVESTREAM_SESSION_ID%%";
    private static final String AUTH_TOKEN = "%%AUTH_TOKEN%%";
    public static final String NONCHAT_REACTION = "%%NONCHAT_REACTION%%";
    private static final String REFERRER = "%%REFERRER%%";
    private static final String SERVER_ENV = "%%SERVER_ENV%%";
    private static final String LOAD_TIME = "%%LOAD_TIME%%";
    private static final String TIME_CURRENT = "%%TIME_CURRENT%%";
    private static final String VOLUME_LEVEL = "%%VOLUME_LEVEL%%";
    private static final String IS_AUTOPLAY = "%%IS_AUTOPLAY%%";
    private static final String VISITORS = "%%VISITORS%%";
    private static final String SEEK_TO_POSITION = "%%SEEK_TO_POSITION%%";

    private static final String CONNECTIVITY = "%%CONNECTIVITY%%";
    private static final String ADID = "%%ADID%%";
    private static final String TRIGGER = "%%TRIGGER%%";

    /**
     * The template, rewritten in place by parseDeclaredMacros, so substitutions persist across
     * later calls on the same instance.
     */
    private String mUrl;

    /**
     * Compiles regex on every call and binds it to empty input; callers reset the matcher onto the
     * real text before replacing.
     */
    public static Matcher getMatcher(String regex)
    {
        return Pattern.compile(regex).matcher("");// empty string for interchangeable usage
    }

    public UriParser(String url)
    {
        mUrl = url;
    }

    /**
     * Always records the value, even for null or empty input; NetUtil.urlEncode decides what those
     * become.
     */
    public UriParser accountType(String type)
    {
        put(ACCOUNT_TYPE, NetUtil.urlEncode(type));
        return this;
    }

    public UriParser adId(String id)
    {
        put(ADID, NetUtil.urlEncode(id));
        return this;
    }

    /**
     * Numbers are written in decimal with no encoding, and zero or negative values are recorded
     * like any other; count(5) replaces %%COUNT%% with 5.
     */
    public UriParser count(int count)
    {
        put(COUNT, String.valueOf(count));
        return this;
    }

    public UriParser fromIndex(int val)
    {
        put(FROM_INDEX, String.valueOf(val));
        return this;
    }

    public UriParser fromTime(long val)
    {
        put(FROM_TIME, String.valueOf(val));
        return this;
    }

    public UriParser errorDetails(String details)
    {
        put(ERROR_DETAILS, NetUtil.urlEncode(details));
        return this;
    }

    public UriParser errorType(int errorType)
    {
        put(ERROR_TYPE, String.valueOf(errorType));
        return this;
    }

    public UriParser hashtag(String hashtag)
    {
        put(HASHTAG, NetUtil.urlEncode(hashtag));
        return this;
    }

    public UriParser itemsPerPage(int val)
    {
        put(ITEMS_PER_PAGE, String.valueOf(val));
        return this;
    }

    public UriParser loadTime(long val)
    {
        put(LOAD_TIME, String.valueOf(val));
        return this;
    }

    /**
     * A null id leaves the macro unset so parse() strips it; an empty string is still recorded.
     */
    public UriParser notificationId(String notificationId)
    {
        if (notificationId != null)
        {
            put(NOTIF_ID, NetUtil.urlEncode(notificationId));
        }
        return this;
    }

    public UriParser pageNum(int pageNumber)
    {
        put(PAGE_NUM, String.valueOf(pageNumber));
        return this;
    }

    public UriParser screenType(String screen)
    {
        put(SCREEN, NetUtil.urlEncode(screen));
        return this;
    }

    public UriParser sequenceId(String sequenceId)
    {
        if (sequenceId != null)
        {
            put(SEQUENCE_ID, NetUtil.urlEncode(sequenceId));
        }
        return this;
    }

    public UriParser contentId(String contentId)
    {
        if (contentId != null)
        {
            put(CONTENT_ID, NetUtil.urlEncode(contentId));
        }
        return this;
    }

    public UriParser creatorAnswerId(String creatorAnswerId)
    {
        if (creatorAnswerId != null)
        {
            put(CREATOR_ANSWER_ID, NetUtil.urlEncode(creatorAnswerId));
        }
        return this;
    }

    public UriParser context(String context)
    {
        if (context != null)
        {
            put(CONTEXT, NetUtil.urlEncode(context));
        }
        return this;
    }

    public UriParser userId(String userId)
    {
        if (userId != null)
        {
            put(USER_ID, NetUtil.urlEncode(userId));
        }
        return this;
    }

    public UriParser parentContentId(String parentContentId)
    {
        if (parentContentId != null)
        {
            put(PARENT_CONTENT_ID, NetUtil.urlEncode(parentContentId));
        }
        return this;
    }

    /**
     * Sets only PARENT_CONTENT_ID, exactly as parentContentId does; %%CONTEXT%% is filled only by
     * context().
     */
    public UriParser parentContentIdAndContext(String parentContentId)
    {
        if (parentContentId != null)
        {
            put(PARENT_CONTENT_ID, NetUtil.urlEncode(parentContentId));
        }
        return this;
    }

    public UriParser appId(String appId)
    {
        if (appId != null)
        {
            put(APP_ID, NetUtil.urlEncode(appId));
        }
        return this;
    }

    public UriParser authToken(String authToken)
    {
        if (authToken != null)
        {
            put(AUTH_TOKEN, NetUtil.urlEncode(authToken));
        }
        return this;
    }

    public UriParser sessionTime(int time)
    {
        put(SESSION_TIME, String.valueOf(time));
        return this;
    }

    public UriParser seekToPosition(int toPositionInSec)
    {
        put(SEEK_TO_POSITION, String.valueOf(toPositionInSec));
        return this;
    }

    public UriParser size(int size)
    {
        put(SIZE, String.valueOf(size));
        return this;
    }

    public UriParser pageSize(int pageSize)
    {
        put(PAGE_SIZE, String.valueOf(pageSize));
        return this;
    }

    public UriParser controls(int controls)
    {
        put(CONTROLS, String.valueOf(controls));
        return this;
    }

    public UriParser streamId(String streamId)
    {
        if (streamId != null)
        {
            put(STREAM_ID, NetUtil.urlEncode(streamId));
        }
        return this;
    }

    public UriParser serverEnv(String serverEnv)
    {
        if (serverEnv != null)
        {
            put(SERVER_ENV, NetUtil.urlEncode(serverEnv));
        }
        return this;
    }

    /**
     * Skips any value AppUtils.isEmpty rejects, not just null, leaving the macro to be stripped.
     */
    public UriParser referrer(String referrer)
    {
        if (!AppUtils.isEmpty(referrer))
        {
            put(REFERRER, NetUtil.urlEncode(referrer));
        }
        return this;
    }

    public UriParser timeCurrent(int time)
    {
        put(TIME_CURRENT, String.valueOf(time));
        return this;
    }

    /**
     * Shares the TIME_CURRENT key with the int overload, so whichever is called last wins.
     */
    public UriParser timeCurrent(long time)
    {
        put(TIME_CURRENT, String.valueOf(time));
        return this;
    }

    public UriParser toTime(long time)
    {
        put(TO_TIME, String.valueOf(time));
        return this;
    }

    public UriParser viewTime(long time)
    {
        put(VIEW_TIME, String.valueOf(time));
        return this;
    }

    public UriParser visitors(long visitors)
    {
        // Zero visitors leaves %%VISITORS%% unset, so it is stripped rather than sent as 0.
        if (visitors != 0)
        {
            put(VISITORS, String.valueOf(visitors));
        }
        return this;
    }

    public UriParser connectivity(boolean connectivity)
    {
        // Written as the text true or false.
        put(CONNECTIVITY, String.valueOf(connectivity));
        return this;
    }

    public UriParser volumeLevel(int level)
    {
        put(VOLUME_LEVEL, String.valueOf(level));
        return this;
    }

    public UriParser autoPlay(boolean isAutoPlay)
    {
        put(IS_AUTOPLAY, String.valueOf(isAutoPlay));
        return this;
    }

    public UriParser userName(String userName)
    {
        if (!AppUtils.isEmpty(userName))
        {
            put(USERNAME, NetUtil.urlEncode(userName));
        }
        return this;
    }

    /** @deprecated You should use {@link UriParser#userName(String)} instead. */
    @Deprecated
    public UriParser user_Name(String userName)
    {
        // Fills %%USER_NAME%%, a different token from the %%USERNAME%% that userName() fills, so
        // the two are not interchangeable within one template.
        if (!AppUtils.isEmpty(userName))
        {
            put(USER_NAME, NetUtil.urlEncode(userName));
        }
        return this;
    }

    public UriParser roomId(String streamId)
    {
        // Fills %%ROOM_ID%%; %%STREAM_ID%% is set only by streamId().
        if (!AppUtils.isEmpty(streamId))
        {
            put(ROOM_ID, NetUtil.urlEncode(streamId));
        }
        return this;
    }

    public UriParser screenId(String screenId)
    {
        if (!AppUtils.isEmpty(screenId))
        {
            put(SCREEN_ID, NetUtil.urlEncode(screenId));
        }
        return this;
    }

    public UriParser liveStreamSessionId(String streamSessionId)
    {
        // Unlike most string setters, this one records the value without a null or empty check.
        put(LIVE_STREAM_SESSION_ID, NetUtil.urlEncode(streamSessionId));
        return this;
    }

    public UriParser trigger(String trigger)
    {
        if (!AppUtils.isEmpty(trigger))
        {
            put(TRIGGER, NetUtil.urlEncode(trigger));
        }
        return this;
    }

    /**
     * Add additional macro
     *
     * @param macro       Macro (ex: %%HASHTAG%%)
     * @param macroString String that is used for a macro (ex: Discover)
     */
    public UriParser addMacro(String macro, String macroString)
    {
        // The macro must be the full token including its percent signs, since it is used as the
        // search pattern; an empty value leaves it unset.
        if (!AppUtils.isEmpty(macroString))
        {
            put(macro, NetUtil.urlEncode(macroString));
        }
        return this;
    }

    public String parse()
    {
        // Declared macros must be replaced before unexpected ones are stripped; otherwise every
        // token would be removed before it could be filled.
        parseDeclaredMacros();
        return getMatcher(UNEXPECTED_PARAM).reset(mUrl)
                .replaceAll("")
                .replaceAll("\\/\\/", "/")
                .replaceAll(UNEXPECTED_END_SLASH, "")
                .replaceAll("\\:\\/", "://");
    }

    /**
     * Unlike parse(), returns the URL with unset tokens and slashes left untouched.
     */
    public String parseDeclaredMacros()
    {
        for (String key : keySet())
        {
            // Each key is compiled as a regex and each value is used as a regex replacement, so a
            // key with metacharacters, or a value containing $ or a backslash, is not taken
            // literally; the built-in tokens and decimal numbers contain none. Replacement order
            // follows HashMap iteration, which is unspecified, and it does not matter because no
            // built-in token contains another.
            mUrl = getMatcher(key).reset(mUrl).replaceAll(get(key));
        }
        return mUrl;
    }

    /**
     * Source-only marker with no members and no runtime presence.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaceHolder
    {
    }

}
