/*
 * Carries an ErrorCode on a VolleyError; integer codes go through ErrorCode.fromCode, so an
 * unknown code becomes DEFAULT.
 */
package com.daltaro.api;

import com.android.volley.VolleyError;

public class ApiException extends VolleyError
{
    private ErrorCode errorCode;

    public ApiException(int errorCode)
    {
        this(ErrorCode.fromCode(errorCode));
    }

    public ApiException(ErrorCode errorCode)
    {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /**
     * Keeps the caller's message rather than the code's resource message.
     */
    public ApiException(int errorCode, String message)
    {
        super(message);
        this.errorCode = ErrorCode.fromCode(errorCode);
    }

    /**
     * Only this constructor leaves errorCode null, so getErrorCode can return null.
     */
    public ApiException(Throwable cause)
    {
        super(cause);
    }

    public ApiException(ErrorCode errorCode, Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
}
