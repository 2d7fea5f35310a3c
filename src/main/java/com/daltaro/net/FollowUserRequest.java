/*
 * Posts a follow for one or more users and records which screen the follow came from. It picks the
 * single or batch endpoint by how many ids are given. The constructor chooses URI and sets the
 * request URI. getParams later builds the form from the same mUsers array: one target id for one
 * user, a joined batch value otherwise. The request is built with authorization set to false.
 */
package com.daltaro.net;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class FollowUserRequest extends PostRequest<Object> {

    /**
     * Referrer values sent as the source parameter; FollowTracking limits the constructor argument
     * to these at lint time.
     */
    public static final String
         DISCOVER_SCREEN = "discover.suggest"
        ,LIKERS_SCREEN = "likes"
        ,REGISTRATION_FLOW_SUGGESTED_USERS = "registration.suggest"
        ,DISCOVER_SCREEN_USER_SEARCH_RESULTS = "discover.search"
        ,INBOX_SCREEN_USER_SEARCH_RESULTS = "messageable_users"
        ,USER_PROFILE = "profile"
        ,USER_PROFILE_FOLLOWING = "following"
        ,USER_PROFILE_FOLLOWERS = "followers"
        ,FIND_FRIENDS_SCREEN_FACEBOOK = "find_friends.facebook"
        ,FIND_FRIENDS_SCREEN_TWITTER = "find_friends.twitter"
        ,FIND_FRIENDS_SCREEN_CONTACTS = "find_friends.contacts"
        ,CONTENT_ACTION_SHEET = "content.action.sheet"
    ;

    @StringDef({  DISCOVER_SCREEN
                , LIKERS_SCREEN
                , REGISTRATION_FLOW_SUGGESTED_USERS
                , DISCOVER_SCREEN_USER_SEARCH_RESULTS
                , INBOX_SCREEN_USER_SEARCH_RESULTS
                , USER_PROFILE
                , USER_PROFILE_FOLLOWING
                , USER_PROFILE_FOLLOWERS
                , FIND_FRIENDS_SCREEN_FACEBOOK
                , FIND_FRIENDS_SCREEN_TWITTER
                , FIND_FRIENDS_SCREEN_CONTACTS
                , CONTENT_ACTION_SHEET
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowTracking{}

    /**
     *  Endpoint for single user follow.
     */
    private static final String URI_ADD = "/api/follow/add";

    /**
     *  Endpoint for batch user follow.
     */
    private static final String URI_BATCH_ADD = "/api/follow/batchadd";

    /**
     *  Chosen between {@link #URI_ADD} and {@link #URI_BATCH_ADD} according to the number of users.
     */
    private static String URI;

    private static final String PARAM_NAME_TARGET_USER_ID = "target_user_id";
    /**
     * Batch key. The same name also appears inside the joined value, before every id after the
     * first.
     */
    private static final String PARAM_NAME_TARGET_USER_ID_BATCH = "target_user_ids[]";

    private static final char URI_PART_EQUALS = '=';
    private static final char URI_PART_AND = '&';

    private static final String PARAM_NAME_FOLLOW_TRACKING_REFERRER_SOURCE = "source";
    private final String mFollowTrackingReferrer;

    private final String[] mUsers;
    /**
     * Exactly one id selects URI_ADD; zero or several ids select URI_BATCH_ADD. setRequestUri
     * takes the value chosen here.
     */
    public FollowUserRequest(@FollowTracking String followTrackingReferrer, String... users) {
        super(Object.class, false);
        mUsers = users;
        mFollowTrackingReferrer = followTrackingReferrer;
        if (mUsers.length == 1) {
            URI = URI_ADD;
        }
        else {
            URI = URI_BATCH_ADD;
        }
        setRequestUri(URI);
    }

    @Override
    protected
    @Nullable
    Map<String, String> getParams() {
        final Map<String, String> params = new ArrayMap<>();
        // The same length test as in the constructor, on the same final array, so the params match
        // the chosen endpoint.
        if (mUsers.length == 1) {
            params.put(PARAM_NAME_TARGET_USER_ID, mUsers[0]);
        }
        else {
            // Joins the ids into one string, putting &target_user_ids[]= before every id after the
            // first. For ids a, b, c the value is a&target_user_ids[]=b&target_user_ids[]=c,
            // stored under target_user_ids[], so the first id pairs with the map key itself. With
            // zero ids the value is empty.
            final StringBuilder stringBuilder = new StringBuilder();
            final int length = mUsers.length;
            String uid;
            for (int i = 0; i < length; i++ ) {
                if (i != 0){
                    stringBuilder.append(URI_PART_AND)
                            .append(PARAM_NAME_TARGET_USER_ID_BATCH)
                            .append(URI_PART_EQUALS);
                }
                uid = mUsers[i];
                stringBuilder.append(uid);
            }
            params.put(PARAM_NAME_TARGET_USER_ID_BATCH, stringBuilder.toString());
        }

        // The source parameter is left out when no referrer is given.
        if(mFollowTrackingReferrer != null){
            params.put(PARAM_NAME_FOLLOW_TRACKING_REFERRER_SOURCE, mFollowTrackingReferrer);
        }

        return params;
    }
}
