// Stand-in for com.sileria.util.IO (Sileria utilities, not served): quiet closing of streams.
package com.sileria.util;

import java.io.Closeable;
import java.io.IOException;

public final class IO {

    private IO() {
    }

    /** Closes the stream, ignoring null and any IOException from close. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more can be done with a stream that fails to close
        }
    }
}
