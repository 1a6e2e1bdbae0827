// Stand-in for the SDK's own server (not the real service): a small HTTP server on a free loopback
// port for the tests and the example. Its apps and units are in ads-server-data.json beside it.
package org.tellevo.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.internal.HttpRequestService;

/**
 * Routes: GET /app/init (config of a known app id), POST /app/rtb (a bid worked out from the
 * request and the unit's data, or no bid), POST /brinerix/trace/app/h5 (events, recorded),
 * GET /track/... (tracker urls, recorded), GET /site/... (the site ad page), GET /img/... (PNGs).
 */
public class AdsServer {

    /**
     * Every JSON field name the server reads or writes.
     */
    static final class F {
        // data file and /app/init
        static final String APPS = "apps", GLOBAL = "global", FORMAT = "format", AD_UNITS = "adUnits",
                SITE_DOMAIN = "siteDomain", SITE_DOMAIN_H5 = "siteDomainH5", GOOGLE_UNIT = "adUnitId",
                PRICE = "price", CURRENCY = "currency", RTB = "rtb", SEAT = "seat", EXPIRY = "expiry",
                CUSTOM_FORMAT_ID = "customFormatId", NATIVE = "native", TITLE = "title", BODY = "body",
                ADVERTISER = "advertiser", CTA = "cta", RATING = "rating", LINK = "link", ERROR = "error";
        // /app/init query
        static final String APP_ID_QUERY = "app_id";
        // /app/rtb request
        static final String REQ_UNIT = "adunit_id", REQ_TYPE = "type", REQ_W = "w", REQ_H = "h",
                REQ_APP = "app", REQ_APP_ID = "id", IN_STREAM_UNIT_QUERY = "iu";
        // /app/rtb answer and its bid
        static final String CODE = "code", MSG = "msg", BID = "bid", BID_ID = "id", BID_SEAT = "seat",
                BID_TYPE = "type", CPM = "cpm", ADM = "adm", W = "w", H = "h", BID_EXPIRY = "expiry",
                EXT = "ext", EXT_CUSTOM_FORMAT_ID = "custom_format_id", TARGETING = "targeting",
                T_PRICE = "brx_pb", T_BIDDER = "brx_bidder", T_SIZE = "brx_size", T_BID_ID = "brx_id";
        // events
        static final String EVENT_NAME = "event_name";
    }

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject apps;
    private final AtomicInteger bidCounter = new AtomicInteger();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> trackers = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> bidRequests = Collections.synchronizedList(new ArrayList<>());

    private AdsServer() throws IOException {
        apps = readApps();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts the server and points the SDK's server urls at it.
     */
    public static AdsServer start() throws IOException {
        AdsServer adsServer = new AdsServer();
        adsServer.server.start();
        System.setProperty(HttpRequestService.SERVER_URL_PROPERTY, adsServer.baseUrl);
        return adsServer;
    }

    public void stop() {
        server.stop(0);
        if (baseUrl.equals(System.getProperty(HttpRequestService.SERVER_URL_PROPERTY))) {
            System.clearProperty(HttpRequestService.SERVER_URL_PROPERTY);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The events received, in order.
     */
    public List<JSONObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * The tracker urls fetched, in order.
     */
    public List<String> getTrackers() {
        synchronized (trackers) {
            return new ArrayList<>(trackers);
        }
    }

    public List<JSONObject> getBidRequests() {
        synchronized (bidRequests) {
            return new ArrayList<>(bidRequests);
        }
    }

    private static JSONObject readApps() throws IOException {
        try (InputStream in = AdsServer.class.getResourceAsStream("ads-server-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(F.APPS);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("GET".equals(method) && path.equals("/app/init")) {
                init(exchange, query(uri.getRawQuery()));
            } else if ("POST".equals(method) && path.equals("/app/rtb")) {
                rtb(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if ("POST".equals(method) && path.equals("/brinerix/trace/app/h5")) {
                event(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if ("GET".equals(method) && path.startsWith("/track/")) {
                trackers.add(baseUrl + uri);
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/site/")) {
                try (InputStream in = AdsServer.class.getResourceAsStream("site.html")) {
                    send(exchange, 200, "text/html; charset=utf-8", in.readAllBytes());
                }
            } else if ("GET".equals(method) && path.startsWith("/img/")) {
                Map<String, String> q = query(uri.getRawQuery());
                send(exchange, 200, "image/png", png(intOf(q.get("w"), 64), intOf(q.get("h"), 64), path.hashCode()));
            } else {
                json(exchange, 404, new JSONObject().put(F.ERROR, "no route for " + method + " " + path));
            }
        } catch (JSONException e) {
            json(exchange, 400, new JSONObject(Collections.singletonMap(F.ERROR, "bad JSON: " + e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /**
     * The app's config, its site paths made absolute and its units without their bid data.
     */
    private void init(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONObject app = apps.optJSONObject(String.valueOf(query.get(F.APP_ID_QUERY)));
        if (app == null) {
            json(exchange, 404, new JSONObject().put(F.ERROR, "unknown app id: " + query.get(F.APP_ID_QUERY)));
            return;
        }
        JSONObject config = new JSONObject(app.toString());
        JSONObject format = config.optJSONObject(F.FORMAT);
        if (format != null) {
            for (String key : new String[]{F.SITE_DOMAIN, F.SITE_DOMAIN_H5}) {
                if (format.optString(key).startsWith("/")) {
                    format.put(key, baseUrl + format.optString(key));
                }
            }
        }
        JSONObject units = config.optJSONObject(F.AD_UNITS);
        for (Iterator<String> it = units == null ? Collections.emptyIterator() : units.keys(); it.hasNext(); ) {
            units.getJSONObject(it.next()).remove(F.RTB);
        }
        json(exchange, 200, config);
    }

    private void rtb(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        bidRequests.add(request);
        JSONObject app = request.optJSONObject(F.REQ_APP);
        JSONObject appData = app == null ? null : apps.optJSONObject(app.optString(F.REQ_APP_ID));
        if (appData == null) {
            json(exchange, 200, new JSONObject().put(F.CODE, 1).put(F.MSG, "unknown app"));
            return;
        }
        int type = request.optInt(F.REQ_TYPE);
        String key = request.optString(F.REQ_UNIT);
        if (type == AdsFormat.IN_STREAM.getType()) {
            key = String.valueOf(query(URI.create(key).getRawQuery()).get(F.IN_STREAM_UNIT_QUERY));
        }
        JSONObject unit = findUnit(appData.optJSONObject(F.AD_UNITS), key);
        JSONObject rtb = unit == null ? null : unit.optJSONObject(F.RTB);
        AdsFormat format = AdsFormat.formatFromType(type);
        if (rtb == null || format == null || format != AdsFormat.formatFromName(unit.optString(F.FORMAT))) {
            json(exchange, 200, new JSONObject().put(F.CODE, 0).put(F.MSG, "no bid"));
            return;
        }
        json(exchange, 200, new JSONObject().put(F.CODE, 0).put(F.MSG, "ok").put(F.BID, bid(request, type, unit, rtb)));
    }

    /**
     * A unit by the id the app uses or by its Google ad unit id.
     */
    private static JSONObject findUnit(JSONObject units, String key) {
        if (units == null || key == null) {
            return null;
        }
        if (units.optJSONObject(key) != null) {
            return units.optJSONObject(key);
        }
        for (Iterator<String> it = units.keys(); it.hasNext(); ) {
            JSONObject unit = units.optJSONObject(it.next());
            if (unit != null && key.equals(unit.optString(F.GOOGLE_UNIT))) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The bid: the unit's price, the requested size (else the unit's), targeting pairs made from
     * them, and for native the markup, its trackers, an expiry and the custom format.
     */
    private JSONObject bid(JSONObject request, int type, JSONObject unit, JSONObject rtb) throws JSONException {
        String bidId = "bid-" + bidCounter.incrementAndGet();
        double cpm = unit.optDouble(F.PRICE, 0);
        int w = request.optInt(F.REQ_W) > 0 ? request.optInt(F.REQ_W) : rtb.optInt(F.W);
        int h = request.optInt(F.REQ_H) > 0 ? request.optInt(F.REQ_H) : rtb.optInt(F.H);
        JSONObject targeting = new JSONObject()
                .put(F.T_PRICE, String.format(Locale.US, "%.2f", Math.floor(cpm * 10) / 10))
                .put(F.T_BIDDER, rtb.optString(F.SEAT))
                .put(F.T_SIZE, w + "x" + h)
                .put(F.T_BID_ID, bidId);
        JSONObject bid = new JSONObject()
                .put(F.BID_ID, bidId)
                .put(F.BID_SEAT, rtb.optString(F.SEAT))
                .put(F.BID_TYPE, type)
                .put(F.CPM, cpm)
                .put(F.W, w)
                .put(F.H, h)
                .put(F.TARGETING, targeting);
        JSONObject nativeData = rtb.optJSONObject(F.NATIVE);
        if (nativeData != null) {
            bid.put(F.ADM, nativeMarkup(bidId, nativeData).toString());
            bid.put(F.BID_EXPIRY, rtb.optInt(F.EXPIRY, 1800));
            bid.put(F.EXT, new JSONObject().put(F.EXT_CUSTOM_FORMAT_ID, rtb.optString(F.CUSTOM_FORMAT_ID)));
        }
        return bid;
    }

    /**
     * OpenRTB native markup: title, icon (img type 1), main image (3), advertiser (data 1), body
     * (2), rating (3), call to action (12), link with click trackers and impression trackers.
     */
    private JSONObject nativeMarkup(String bidId, JSONObject data) throws JSONException {
        JSONArray assets = new JSONArray()
                .put(new JSONObject().put("title", new JSONObject().put("text", data.optString(F.TITLE))))
                .put(new JSONObject().put("img", new JSONObject().put("type", 1).put("url", baseUrl + "/img/icon.png?w=64&h=64")))
                .put(new JSONObject().put("img", new JSONObject().put("type", 3).put("url", baseUrl + "/img/main.png?w=600&h=314")))
                .put(dataAsset(1, data.optString(F.ADVERTISER)))
                .put(dataAsset(2, data.optString(F.BODY)))
                .put(dataAsset(3, String.valueOf(data.optDouble(F.RATING, 0))))
                .put(dataAsset(12, data.optString(F.CTA)));
        JSONObject link = new JSONObject().put("url", data.optString(F.LINK))
                .put("clicktrackers", new JSONArray().put(baseUrl + "/track/click?bid=" + bidId));
        return new JSONObject().put("native", new JSONObject().put("assets", assets).put("link", link)
                .put("imptrackers", new JSONArray().put(baseUrl + "/track/imp?bid=" + bidId)));
    }

    private static JSONObject dataAsset(int type, String value) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("type", type).put("value", value));
    }

    private void event(HttpExchange exchange, JSONObject event) throws IOException, JSONException {
        if (event.optString(F.EVENT_NAME).isEmpty()) {
            json(exchange, 400, new JSONObject().put(F.CODE, 1).put(F.MSG, "event_name missing"));
            return;
        }
        events.add(event);
        json(exchange, 200, new JSONObject().put(F.CODE, 0).put(F.MSG, "ok"));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int intOf(String value, int fallback) {
        try {
            return Math.max(1, Math.min(2000, Integer.parseInt(value)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static byte[] png(int w, int h, int seed) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(seed & 0xff, (seed >> 8) & 0xff, (seed >> 16) & 0xff).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
