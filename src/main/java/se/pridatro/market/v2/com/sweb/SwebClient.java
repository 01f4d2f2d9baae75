/*
 * The backend's answers come back through exchange, which both post and get call. It opens one
 * connection, sends the stored session id, and writes any body. It then saves a session id the
 * backend sends back, turns a status outside 200–299 into SwebServerException, and unwraps the
 * JSON answer. The session id in SwebConfiguration is the state shared between calls: a request
 * sees any id that an earlier answer stored.
 */
package se.pridatro.market.v2.com.sweb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import se.pridatro.market.v2.com.sweb.exceptions.NetworkTimeoutException;
import se.pridatro.market.v2.com.sweb.exceptions.SwebServerException;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * The HTTP exchange with the store backend, over plain HttpURLConnection. Blocking: callers run
 * it inside an Observable on their own scheduler.
 */
public final class SwebClient {
    /** Request header and answer header carrying the backend's session id. */
    public static final String SESSION_HEADER = "X-Sweb-Session";

    /**
     * Both request bodies and answers use this charset, which matches the charset named in the
     * Content-Type header.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SwebClient() {
    }

    /**
     * POSTs the request, wrapped as {"XxxReq": {...}}, to the named resource and returns the
     * unwrapped answer. A session id the backend hands out is kept for the next requests.
     */
    public static <RESP> RESP post(SwebConfiguration configuration, String name, Object request, Class<RESP> responseClass)
            throws IOException, NetworkTimeoutException, SwebServerException {
        // The request is serialized with the same wrapping adapter that exchange uses to unwrap
        // the answer.
        String body = GsonJson.wrappedJsonObjectAdapter.toJson(request).toString();
        return exchange(configuration, configuration.getApiUrl(name), "POST", body, responseClass, null);
    }

    /**
     * GETs the URL and returns its unwrapped answer; cacheControl, when not null, is sent as the
     * Cache-Control header.
     */
    public static <RESP> RESP get(SwebConfiguration configuration, String url, Class<RESP> responseClass, String cacheControl)
            throws IOException, NetworkTimeoutException, SwebServerException {
        // A null body means no output stream is opened, so the request goes out as a plain GET.
        return exchange(configuration, url, "GET", null, responseClass, cacheControl);
    }

    private static <RESP> RESP exchange(SwebConfiguration configuration, String url, String method, String body,
                                        Class<RESP> responseClass, String cacheControl)
            throws IOException, NetworkTimeoutException, SwebServerException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(configuration.getConnectTimeoutMillis());
            connection.setReadTimeout(configuration.getReadTimeoutMillis());
            connection.setRequestProperty("Accept", "application/json");
            if (cacheControl != null) {
                connection.setRequestProperty("Cache-Control", cacheControl);
            }
            // This id is kept so the answer's header can be checked against it below.
            String sessionId = configuration.getSessionId();
            if (sessionId != null && !sessionId.isEmpty()) {
                connection.setRequestProperty(SESSION_HEADER, sessionId);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(UTF8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is a byte count, not a char count: the body "é" is 1 char but 2 UTF-8
                // bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            // This call sends the request and blocks until the status line arrives, so the answer
            // headers can be read from here on.
            int status = connection.getResponseCode();
            String newSessionId = connection.getHeaderField(SESSION_HEADER);
            // The new id is saved before the status is checked, so an error answer can still hand
            // out a session. An unchanged id is not written to the preferences again.
            if (newSessionId != null && !newSessionId.isEmpty() && !newSessionId.equals(sessionId)) {
                configuration.setSessionId(newSessionId);
            }

            // Any status outside 200–299 fails here, for example a 304 from a cached GET as well
            // as a 404.
            if (status < 200 || status >= 300) {
                // The error stream may be null; read then gives "", and fromAnswer keeps that as
                // the message.
                throw SwebServerException.fromAnswer(url, status, read(connection.getErrorStream()));
            }
            String answer = read(connection.getInputStream());
            RESP response = GsonJson.wrappedJsonObjectAdapter.fromJson(answer, responseClass);
            // An empty answer deserializes to null, which is reported as an IOException rather
            // than returned.
            if (response == null) {
                throw new IOException("Empty answer from " + url);
            }
            return response;
        } catch (SocketTimeoutException | ConnectException | NoRouteToHostException | UnknownHostException e) {
            throw new NetworkTimeoutException(url, e);
        } finally {
            // The connection is released on every path, including after exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream reads as empty text rather than failing.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }
}
