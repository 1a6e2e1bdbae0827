/*
 * Parses a URL string with java.net.URI into a mutable UrlBuilder, lets callers append path
 * segments and query parameters, and freezes the result into a Url. toString splits the stored
 * path again and parses the stored query again before formatting them. toBuilder goes back through
 * toString, so each Url can seed a new builder.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Immutable URL. The path is stored normalised as "/a/b" or "/", and the query as a "k=v&k2=v2"
 * string: the URL's own parts keep their encoding, added values are not encoded.
 */
public class Url {

    private final String scheme;
    private final String host;
    private final int port;
    private final String path;
    private final String query;

    /**
     * The path is trimmed, then its leading and trailing slashes are stripped and empty pieces
     * dropped. " //a//b/ " gives [a, b], and null or "" gives an empty list.
     */
    private static List splitPath(String path) { // only FOR build url path
        List segments = new ArrayList();
        if (path != null && !path.isEmpty()) {
            path = path.trim();
            path = path.replaceAll("^/+|/+$", "");
            for (String element : path.split("/")) {
                if (!element.isEmpty()) {
                    segments.add(element);
                }
            }
        }
        return segments;
    }

    /**
     * Splits on '&' and then at the first '='. A missing value becomes "", so "a=1&b&c=" gives
     * a="1", b="", c="". Nothing is percent-decoded, so a URL's encoded parts are kept as they are.
     */
    private static RequestParams.Builder parseQuery(String queryStr) {
        RequestParams.Builder queryParams = RequestParams.builder();
        if (!TextUtils.isEmpty(queryStr)) {
            // A leading '?' is removed so the first key does not start with it.
            if (queryStr.startsWith("?")) {
                queryStr = queryStr.substring(1);
            }

            for (String query : queryStr.split("&")) {
                int index = query.indexOf("=");
                String key, value = "";
                // The index > 0 check means a piece starting with '=', such as "=x", becomes a key
                // "=x" with an empty value. Empty pieces from "a&&b" are later dropped by the
                // builder's empty-key rule.
                if (index > 0) {
                    key = query.substring(0, index);
                    if (index < query.length() - 1) {
                        value = query.substring(index + 1);
                    }
                } else {
                    key = query;
                }
                queryParams.addCharSequence(key, value);
            }
        }
        return queryParams;
    }

    public static UrlBuilder builder(String url) {
        return new UrlBuilder(url);
    }

    @Override
    public String toString() {
        // Empty segments added through the builder are dropped here, because the stored path is
        // split and joined again.
        String pathStr = joinPath(splitPath(path));
        String queryStr = queryString(parseQuery(query).build());

        return String.format(Locale.US, "%s://%s%s%s%s",
                scheme, host, portSuffix(port), pathStr, queryStr);
    }

    private Url(UrlBuilder builder) {
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.port = builder.port;
        // A URL with no path segments is stored with the path "/".
        this.path = joinPath(builder.pathSegments);
        this.query = builder.query.build().toString();
    }

    /**
     * Because added values are not encoded, a value holding a character URI rejects, such as a
     * space, makes this throw IllegalArgumentException.
     */
    public UrlBuilder toBuilder() {
        return builder(toString());
    }

    private static String joinPath(List segments) {
        // No segments give "/". [a, b] gives "/a/b".
        if (segments.isEmpty()) {
            return "/";
        }

        StringBuilder pathStr = new StringBuilder();
        for (Object element : segments) {
            String item = (String) element;
            pathStr.append("/");
            pathStr.append(item);
        }
        return pathStr.toString();
    }

    private static String portSuffix(int port) {
        // Zero, negative values and 80 give no suffix, so a URL that gave no port drops it on
        // output. 8080 gives ":8080".
        if (port > 0 && port != 80) {
            return String.format(Locale.US, ":%d", port);
        } else {
            return "";
        }
    }

    private static String queryString(RequestParams queryParams) {
        String queryStr = queryParams.toString();
        // Empty parameters give "", which avoids a dangling '?'.
        return TextUtils.isEmpty(queryStr) ? "" : String.format("?%s", queryStr);
    }

    private static int orDefaultPort(int port) {
        // URI.getPort returns -1 when the URL has no port, and this maps it to 80.
        return port > 0 ? port : 80;
    }

    public static class UrlBuilder {
        private String scheme;
        private String host;
        private int port;
        private List pathSegments;
        private RequestParams.Builder query;

        private UrlBuilder(String url) {
            // URI.create throws IllegalArgumentException for a string that is not valid URI
            // syntax.
            URI uri = URI.create(url);
            scheme = uri.getScheme();
            host = uri.getHost();
            port = Url.orDefaultPort(uri.getPort());
            pathSegments = Url.splitPath(uri.getPath());
            // The raw query, so an encoded '&' or '=' in a value stays part of that value.
            query = Url.parseQuery(uri.getRawQuery());
        }

        public void addPathSegment(int pathSegment) {
            addPathSegment(Integer.toString(pathSegment));
        }

        public void addPathSegment(boolean pathSegment) {
            addPathSegment(Boolean.toString(pathSegment));
        }

        /**
         * The segment is appended as given, without encoding or splitting.
         */
        public void addPathSegment(String pathSegment) {
            pathSegments.add(pathSegment);
        }

        public void addQueryParameter(String name, int value) {
            addQueryParameter(name, Integer.toString(value));
        }

        public void addQueryParameter(String name, long value) {
            addQueryParameter(name, Long.toString(value));
        }

        public void addQueryParameter(String name, boolean value) {
            addQueryParameter(name, Boolean.toString(value));
        }

        public UrlBuilder addQueryParameter(String name, String value) {
            // The value goes through RequestParams.Builder, so an empty name is dropped and a
            // repeated name replaces the earlier value, including one parsed from the source URL.
            // Only this overload returns the builder for chaining.
            query.addCharSequence(name, value);
            return this;
        }

        public void addQueryParameters(Map queryParams) {
            // A null or empty map is ignored. Each value's toString is used, so a null value
            // throws NullPointerException.
            if (queryParams == null || queryParams.isEmpty()) {
                return;
            }
            Iterator iterator = queryParams.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                query.addCharSequence((String) element.getKey(), element.getValue().toString());
            }
        }

        public Url build() {
            // Each call makes a new Url, and the builder stays usable afterwards.
            return new Url(this);
        }
    }
}
