package com.daltaro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.daltaro.api.ApiException;
import com.daltaro.api.ErrorCode;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.festival.Hashtags;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs real requests through VolleyTask against a server of the test's own on 127.0.0.1.
 */
@RunWith(AppTestRunner.class)
public class VolleyTaskTest {

    private HttpServer server;
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private volatile int status = 200;
    private volatile String body = "";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("path", exchange.getRequestURI().getRawPath());
            for (String name : new String[] {"Authorization", "Date", "User-Agent"}) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) {
                    received.put(name, value);
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void signedRequestDeliversTheEnvelopePayload() throws Exception {
        body = "{\"error\":0,\"message\":\"\",\"payload\":{\"hashtags\":[{\"tag\":\"fun\"},{\"tag\":\"funny\"}]}}";
        Recorder<Hashtags> callback = new Recorder<>();

        Requests.hashtagSearch(callback, url("/api/hashtag/search/%%HASHTAG%%"), "#fun");
        callback.await();

        assertNull(callback.failure);
        assertEquals(2, callback.result.getHashtags().size());
        assertEquals("funny", callback.result.getHashtags().get(1).getTag());
        assertEquals("GET", received.get("method"));
        assertEquals("/api/hashtag/search/fun", received.get("path"));

        String date = received.get("Date");
        long sent = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(date).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 60000);
        String userAgent = received.get("User-Agent");
        assertTrue(userAgent, userAgent.matches(".+ aid:\\S+ uuid:[0-9a-f-]{36} build:.*"));

        // Signed as the anonymous user "0" with an empty token: SHA-1 of date, path, user agent and method.
        String authorization = received.get("Authorization");
        assertTrue(authorization, authorization.startsWith("BASIC 0:"));
        String expected = sha1Hex(date + "/api/hashtag/search/fun" + userAgent + "GET");
        assertTrue(authorization, authorization.substring("BASIC 0:".length()).equalsIgnoreCase(expected));
    }

    @Test
    public void errorEnvelopeAndHttpErrorReachTheCallbackAsErrorCodes() throws Exception {
        body = "{\"error\":1004,\"message\":\"Wrong email or password\"}";
        Recorder<Hashtags> envelope = new Recorder<>();
        Requests.hashtagSearch(envelope, url("/api/hashtag/search/%%HASHTAG%%"), "one");
        envelope.await();

        assertNull(envelope.result);
        assertEquals(ErrorCode.INVALID_CREDENTIALS, envelope.failure.getErrorCode());
        assertEquals("Wrong email or password", envelope.failure.getMessage());

        status = 500;
        body = "{}";
        Recorder<Hashtags> http = new Recorder<>();
        Requests.hashtagSearch(http, url("/api/hashtag/search/%%HASHTAG%%"), "two");
        http.await();

        assertNull(http.result);
        assertEquals(ErrorCode.HTTP_INTERNAL_SERVER_ERROR, http.failure.getErrorCode());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String sha1Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Records the outcome; Volley delivers it on the main looper, which the test thread runs.
     */
    private static class Recorder<T> implements ApiCallback<T> {
        T result;
        ApiException failure;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(ApiException exception) {
            failure = exception;
            done = true;
        }

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no callback within 10 s", done);
        }
    }
}
