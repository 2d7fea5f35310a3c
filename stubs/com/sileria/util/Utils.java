// Stand-in for com.sileria.util.Utils (Sileria utilities, not served): text helpers.
package com.sileria.util;

public final class Utils {

    private Utils() {
    }

    /** True for null or zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String toString(int value) {
        return Integer.toString(value);
    }
}
