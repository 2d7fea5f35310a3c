// Stand-in for com.sileria.net.NetUtil (Sileria utilities, not served): UTF-8 URL encoding.
package com.sileria.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetUtil {

    private NetUtil() {
    }

    /** Encodes text as application/x-www-form-urlencoded UTF-8; null encodes as the empty string. */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
