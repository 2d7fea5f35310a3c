// Stand-in for com.sileria.util.ParseException (Sileria utilities, not served): a DataParser's failure.
package com.sileria.util;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
