package com.daltaro.api;

import com.creator.unicornisland.R;
import com.sileria.android.Resource;

/**
 * Error codes with their user-facing messages. Helpful for error handling.
 */
public enum ErrorCode
{
    /**
     * fromCode searches by number in declaration order, so each code must be unique or the first
     * match wins.
     */
    MODEL_VALIDATION_ERROR(300, R.string.model_validation_error),
    BAD_REQUEST(400, R.string.bad_request),                             // Bad request
    AUTHORIZATION(401, R.string.authorization_error),
    CLIENT_UPGRADE_REQUIRED(426, R.string.client_upgrade_required),     // Client needs to be upgraded
    HTTP_INTERNAL_SERVER_ERROR(500, R.string.http_internal_server_error),
    APP_ID_MISSING(1000, R.string.app_id_missing_error),                // Bad request, application id is missing
    APP_ID_MALFORMED(1001, R.string.app_id_malformed),                  // Bad request, application id was poorly formatted
    INVALID_USER(1002, R.string.invalid_user),                          // User not found
    USER_EXISTS(1003, R.string.user_exists),
    INVALID_CREDENTIALS(1004, R.string.invalid_credentials),
    DUPLICATE_ACTION(1005, R.string.duplicate_action),
    INVALID_PASSWORD(1006, R.string.invalid_password_for_existing_email),
    BANNED_USER(1007, R.string.banned_user),                            // Trying to use a banned account
    INVALID_PERMISSIONS(1008, R.string.invalid_permissions),            // API calls where user has a permission code that is insufficient for the call
    SCHEDULED_DOWNTIME(1009, R.string.scheduled_downtime),              // Requests during scheduled downtime
    NO_SUCH_ACCOUNT(1010, R.string.invalid_email_or_password),          // The email and/or password are associated to an invalid account
    NOT_LOGGED_IN(1011, R.string.not_logged_in),
    ELAPSED_TIME(1012, R.string.elapsed_time),
    
    IMAGE_SEARCH_FAILED(3000, R.string.image_search_failed),

    REQUIRED_FIELDS_MISSING(4000, R.string.required_field_missing),
    /**
     * Declared ahead of 4001. Order does not matter to fromCode, but ordinal() and values() follow
     * declaration order.
     */
    CANNOT_MESSAGE_USER(4002, R.string.cannot_message_user),
    INVALID_FIELD_DATA(4001, R.string.invalid_field_data),
    DOES_N0T_EXIST(5000, R.string.does_not_exist_error),                // does not exist : The requested object could not be found

    AWAITING_TRANSCODE(5500, R.string.awaiting_transcode),
    INTERNAL_SERVER_ERROR(6000, R.string.internal_server_error),
    FOLLOWING_SELF_NOT_ALLOWED(6002, R.string.following_self_not_allowed),     // Following Self Not Allowed : Following self is not allowed
    TOKEN_EXPIRED(6700, R.string.token_expired),

    SEQUENCE_LIKE_ALREADY_EXISTS(7000, R.string.sequence_like_already_exists), // User attempting to like a sequence that they have already liked
    SEQUENCE_LIKE_DOES_NOT_EXIST(7001, R.string.sequence_like_does_not_exist), // Cannot remove a like that doesn't exist on this user for this sequence

    APP_IS_LOCKED(8000, R.string.app_is_locked),

    /**
     * Application specific error codes
     */
    EXTERNAL_APP_ERROR(9997, R.string.external_app_error),
    INTERNET_NOT_CONNECTED(9998, R.string.internet_not_connected),
    /**
     * Also returned by fromCode for any code not in this list.
     */
    DEFAULT(9999, R.string.default_error),
    CLIENT_FACING_MESSAGE(999999, R.string.client_facing_message);

    private final int code;
    private final int messageResId;

    ErrorCode(int code, int messageResId)
    {
        this.code = code;
        this.messageResId = messageResId;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        // Reads the string at call time, so the text follows the current locale.
        return Resource.getString(messageResId);
    }

    public static ErrorCode fromCode(int code)
    {
        // A linear scan over all constants on each call.
        for (ErrorCode errorCode : ErrorCode.values())
        {
            if (errorCode.code == code)
            {
                return errorCode;
            }
        }
        return ErrorCode.DEFAULT;
    }
}
