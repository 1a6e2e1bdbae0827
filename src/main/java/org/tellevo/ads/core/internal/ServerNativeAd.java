/*
 * Parses a bid's native markup in the constructor into text fields, two images and two tracker
 * lists, and then only exposes them. Each image asset becomes an ImageInfo, which blocks until its
 * image fetch ends, so building the ad waits on the network. The tracker lists keep the markup's
 * order, and the getters return the live lists.
 */
package org.tellevo.ads.core.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;

/**
 * A native ad from a bid's markup, in the OpenRTB native response form: {"native": {"assets":
 * [{"title": {"text"}}, {"img": {"type": 1 icon | 3 main, "url"}}, {"data": {"type": 1
 * advertiser | 2 body | 3 star rating | 12 call to action, "value"}}], "link": {"url",
 * "clicktrackers": []}, "imptrackers": []}}. Its images are fetched when it is built.
 */
public class ServerNativeAd {

    private String headline;
    private String advertiser;
    private String body;
    private String callToAction;
    /**
     * Stays null when no data asset of type 3 is present.
     */
    private Double starRating;
    private ImageInfo icon;
    private ImageInfo mainImage;
    /**
     * Both lists start empty and are filled only by the constructor.
     */
    private final List<String> impressionTrackers = new ArrayList<>();
    private final List<String> clickTrackers = new ArrayList<>();

    public ServerNativeAd(JSONObject markup) throws JSONException {
        // getJSONObject throws JSONException when "native" is missing; every other part is read
        // with opt and may be absent.
        JSONObject nativeJson = markup.getJSONObject("native");
        JSONArray assets = nativeJson.optJSONArray("assets");
        // Without an assets array every asset field stays null.
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            JSONObject title = asset.optJSONObject("title");
            JSONObject img = asset.optJSONObject("img");
            JSONObject data = asset.optJSONObject("data");
            // Keys are checked in the order title, img, data, so an asset that carries more than
            // one counts only as the first one found.
            if (title != null) {
                headline = title.optString("text");
            } else if (img != null) {
                ImageInfo image = new ImageInfo(img.optString("url"));
                // Type 1 is the icon; any other type, including a missing one that optInt reads as
                // 0, is the main image. A later asset of the same kind overwrites an earlier one.
                if (img.optInt("type") == 1) {
                    icon = image;
                } else {
                    mainImage = image;
                }
            } else if (data != null) {
                String value = data.optString("value");
                // Data types other than 1, 2, 3 and 12 are ignored.
                switch (data.optInt("type")) {
                    case 1:
                        advertiser = value;
                        break;
                    case 2:
                        body = value;
                        break;
                    case 3:
                        // Example: "4.5" gives 4.5; a non-numeric value throws
                        // NumberFormatException out of the constructor.
                        starRating = Double.valueOf(value);
                        break;
                    case 12:
                        callToAction = value;
                        break;
                }
            }
        }
        JSONObject link = nativeJson.optJSONObject("link");
        // A missing link or clicktrackers array leaves the click list empty.
        addAll(clickTrackers, link == null ? null : link.optJSONArray("clicktrackers"));
        addAll(impressionTrackers, nativeJson.optJSONArray("imptrackers"));
    }

    private static void addAll(List<String> list, JSONArray urls) {
        for (int i = 0; urls != null && i < urls.length(); i++) {
            list.add(urls.optString(i));
        }
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public ImageInfo getIcon() {
        return icon;
    }

    public ImageInfo getMainImage() {
        return mainImage;
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    /**
     * An image asset: its url, and its drawable, or null when it could not be fetched.
     */
    public static class ImageInfo {

        private final Uri uri;
        private Drawable drawable;

        ImageInfo(String url) {
            // The uri is parsed without network access and is kept even when the fetch fails.
            this.uri = Uri.parse(url);
            // The ad is built on the main thread, where no network call may run, so the image is
            // read on a work thread while this one waits.
            FutureTask<Drawable> task = new FutureTask<>(() -> {
                URLConnection connection = new URL(url).openConnection();
                // Connecting and reading each get 10000 ms.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null when the bytes are not a decodable image, which
                    // leaves drawable null.
                    return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
                }
            });
            TaskManager.getInstance().runWorkThread(task);
            try {
                // get blocks until the task ends, so an ad with an icon and a main image waits for
                // both fetches, one after the other.
                drawable = task.get();
            } catch (Exception e) {
                // Any failure, whether network, timeout or interruption, is logged and leaves
                // drawable null; nothing is thrown.
                AdsLog.wTag("ServerNativeAd", "image %s was not fetched: %s", url, e);
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
