// Stands for the request side of the app's backend server: one HTTP exchange with its signed headers, form and multipart body.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request as the app sends it (net/ApiRequest.java, net/VolleyTask.java, net/MultipartSerializer.java), and
 * its answer.
 */
final class Call {

    /**
     * A file part of a multipart body.
     */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final HttpExchange exchange;
    final String method;
    /** Decoded path. */
    final String path;
    final String rawPath;
    final Map<String, String> query;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    Matcher match;
    /** The signed-in user and the token that signed this call, when the signature checks out. */
    Accounts.User user;
    String token;
    /** The main stage alert the answer carries (main_stage), or null. */
    Map<String, Object> mainStage;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.rawPath = exchange.getRequestURI().getRawPath();
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * A body field, with the empty parts the app sends for null values read as null.
     */
    String field(String name) {
        String value = fields.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    String group(int index) {
        return match.group(index);
    }

    /**
     * The device id the app puts into its User-Agent as "uuid:&lt;id&gt;".
     */
    String deviceId() {
        String agent = header("User-Agent");
        if (agent != null) {
            for (String part : agent.split(" ")) {
                if (part.startsWith("uuid:")) {
                    return part.substring(5);
                }
            }
        }
        return "";
    }

    /**
     * The user id named in "Authorization: BASIC &lt;userId&gt;:&lt;sha1hex&gt;", or null.
     */
    String claimedUserId() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("BASIC ")) {
            return null;
        }
        String credentials = auth.substring(6);
        int colon = credentials.indexOf(':');
        return URLDecoder.decode(colon < 0 ? credentials : credentials.substring(0, colon), StandardCharsets.UTF_8);
    }

    /**
     * Whether the Authorization header is sha1hex(Date + path + User-Agent + token + METHOD) for this token; the app
     * signs either the decoded or the encoded path, never the query.
     */
    boolean signedWith(String token) {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("BASIC ")) {
            return false;
        }
        int colon = auth.indexOf(':', 6);
        if (colon < 0) {
            return false;
        }
        String signature = auth.substring(colon + 1);
        String prefix = nonNull(header("Date"));
        String suffix = nonNull(header("User-Agent")) + token + method;
        return signature.equalsIgnoreCase(sha1Hex(prefix + path + suffix))
                || signature.equalsIgnoreCase(sha1Hex(prefix + rawPath + suffix));
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The envelope every JSON answer has: error (0 = OK), message and payload.
     */
    void envelope(int error, String message, Object payload) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("message", message);
        body.put("payload", payload);
        if (mainStage != null) {
            body.put("main_stage", mainStage);
        }
        send(200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    void ok(Object payload) throws IOException {
        envelope(0, "OK", payload);
    }

    void fail(int error, String message) throws IOException {
        envelope(error, message, null);
    }

    static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * "k1=v1&amp;k2=v2&amp;" with or without URL encoding (the app sends both).
     */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null) {
            return result;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(key), decode(value));
        }
        return result;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                return part.substring(9).replace("\"", "");
            }
        }
        return "";
    }

    /**
     * Parts as net/MultipartSerializer.java writes them: "--boundary", headers, blank line, content, CRLF; the body
     * ends with "--boundary--".
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 > body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Upload(fileName, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        String key = attribute + "=\"";
        int at = -1;
        for (int i = headers.indexOf(key); i >= 0; i = headers.indexOf(key, i + 1)) {
            if (i == 0 || headers.charAt(i - 1) == ' ' || headers.charAt(i - 1) == ';') {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
