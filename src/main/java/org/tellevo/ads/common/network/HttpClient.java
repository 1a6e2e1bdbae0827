/*
 * Builds and sends HTTP requests over HttpURLConnection. A static get or post starts a Request,
 * and chained setters fill in the path, query, headers and body. execute hands the work to
 * TaskManager's work pool. There run builds the url, connects, writes any body as UTF-8 JSON and
 * reads the response. It then reports through the Callback on that worker thread: onSuccess with
 * the body for a 2xx status, or onError with a reason for any other status or thrown exception.
 */
package org.tellevo.ads.common.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;

/**
 * Small HTTP client over HttpURLConnection. A request is built from a base url, a path, query
 * parameters, headers and an optional JSON body, and runs on a work thread.
 */
public class HttpClient {

    /**
     * Used for both the connect and the read timeout, so each phase can stall for at most 15
     * seconds before the request fails.
     */
    private static final int TIMEOUT_MS = 15000;

    public static Request get(String url) {
        return new Request("GET", url);
    }

    public static Request post(String baseUrl) {
        return new Request("POST", baseUrl);
    }

    public static class Request {
        private final String method;
        private final String baseUrl;
        private String path;
        private Map<String, Object> query;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        private Request(String method, String baseUrl) {
            this.method = method;
            this.baseUrl = baseUrl;
        }

        public Request path(String path) {
            this.path = path;
            return this;
        }

        public Request query(Map<String, Object> query) {
            // The map is kept by reference, so changes made to it before the worker runs are sent.
            this.query = query;
            return this;
        }

        /**
         * A header with a null value is left out.
         */
        public Request addHeader(String name, String value) {
            // The headers map keeps insertion order; a second header with the same name replaces
            // the first value.
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        /**
         * The map is sent as a JSON object body.
         */
        public Request param(Map<String, Object> params) {
            // Both param overloads set the same body field, so the last call wins.
            this.body = RequestParams.builder().putAll(params).build().toJson();
            return this;
        }

        /**
         * The string is sent as the body as it is.
         */
        public Request param(String body) {
            this.body = body;
            return this;
        }

        public void execute(Callback callback) {
            // Returns at once; the callback runs later on a work-pool thread, not on the caller's
            // thread.
            TaskManager.getInstance().runWorkThread(() -> run(callback));
        }

        private String buildUrl() {
            // An absolute url with nothing added is sent as it is, with its own encoding.
            if (path == null && (query == null || query.isEmpty())) {
                // With no path and no query, the base url is sent exactly as given.
                return baseUrl;
            }
            // Url normalises the slashes of the path when it prints it.
            Url.UrlBuilder builder = Url.builder(baseUrl);
            if (path != null) {
                builder.addPathSegment(path);
            }
            builder.addQueryParameters(query);
            return builder.build().toString();
        }

        private void run(Callback callback) {
            HttpURLConnection connection = null;
            String result;
            String error = null;
            try {
                String url = buildUrl();
                // Written only while AdsLog's debug or enable-log switch is on.
                AdsLog.iTag("HttpClient", "%s %s", method, url);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    // Set after the header loop, so it overrides any Content-Type passed to
                    // addHeader whenever a body is present.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                // getResponseCode sends the request if needed and waits for the status line,
                // within the read timeout.
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    result = read(connection.getInputStream());
                } else {
                    result = null;
                    // The error body is folded into the reason, for example "HTTP 404: " followed
                    // by the server's text. A missing error stream adds nothing after the colon.
                    error = "HTTP " + code + ": " + read(connection.getErrorStream());
                }
            } catch (Exception e) {
                result = null;
                // Covers a malformed url, connection and timeout failures, and body write or read
                // failures; the exception's toString becomes the reason.
                error = e.toString();
            } finally {
                if (connection != null) {
                    // Runs before the callback, so the connection is released on every path,
                    // including failure.
                    connection.disconnect();
                }
            }
            // The callback is called outside the try, so an exception it throws propagates instead
            // of being turned into an onError call.
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(result);
            }
        }

        private static String read(InputStream in) throws java.io.IOException {
            if (in == null) {
                // getErrorStream can return null when there is no error body.
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
