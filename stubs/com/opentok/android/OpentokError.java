// Stand-in for OpenTok's com.opentok.android.OpentokError (opentok-android-sdk not usable here): plain stand-in.
package com.opentok.android;

public class OpentokError {

    public enum ErrorCode {
        /**
         * Only one code here; OpenTok's enum has many more.
         */
        AuthorizationFailure
    }

    private final ErrorCode errorCode;
    private final String message;

    public OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
