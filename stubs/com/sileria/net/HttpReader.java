// Stand-in for com.sileria.net.HttpReader (Sileria utilities, not served): reads a URL over HttpURLConnection; subclasses write a request body in writeBytes.
package com.sileria.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpReader {

    public HttpReader() {
    }

    /** Reads the response body of the URL as UTF-8 text; an HTTP error status fails with RemoteException. */
    public String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            writeBytes(connection);
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new RemoteException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Writes the request body; the plain reader sends none (a GET). */
    protected void writeBytes(HttpURLConnection connection) throws IOException {
    }
}
