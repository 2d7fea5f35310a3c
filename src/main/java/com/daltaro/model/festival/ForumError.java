/*
 * An error reported by the forum connection, made of an int code and a message. The named
 * constants list the known codes, which step by ten from 10 to 50.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumError extends Entity {

    private static final long serialVersionUID = 7000670893847723355L;

    /**
     * The codes are spaced ten apart. Compare a received code against these constants rather than
     * against its position in the list.
     */
    public static final int ERROR_MISSING_APP_ID = 10;
    public static final int ERROR_MISSING_TOKEN = 20;
    public static final int ERROR_UNSUPPORTED_APP = 30;
    public static final int ERROR_BAD_TOKEN = 40;
    public static final int ERROR_UNSUPPORTED_PROTOCOL = 50;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}

    /**
     * This is a primitive int, so a payload without "code" reads as 0, which matches none of the
     * constants.
     */
    private int code;
    private String message;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ForumError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

}
