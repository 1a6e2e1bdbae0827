/*
 * Receives messages posted by the ad page's JavaScript and turns readiness reports into
 * ReadyListener calls on the main thread. attachWebView exposes this object to the page as __app.
 * The page calls webMessage with a JSON string whose m field names the message and whose d object
 * carries an id.
 */
package org.tellevo.ads.core.internal;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;

public class SiteBridge {

    private WeakReference<WebView> webViewRef = new WeakReference<>(null);
    private ReadyListener readyListener;

    public void attachWebView(SiteWebView webView, ReadyListener listener) {
        if (webView == null) {
            return;
        }
        // __app is the name the page script calls. SiteAdsManager gives each view its own bridge
        // instance.
        webView.addJavascriptInterface(this, "__app");
        this.readyListener = listener;
        this.webViewRef = new WeakReference<>(webView);
    }

    public interface ReadyListener {

        void onReady(String adUid, JSONObject data);
    }

    /**
     * Called by the WebView on its own JavaScript thread rather than the main thread, hence the
     * hop in dispatchReady. Malformed JSON is logged and dropped.
     */
    @JavascriptInterface
    public void webMessage(String message) {
        try {
            AdsLog.iTag("SiteBridge", "received site data: %s", message);
            JSONObject root = new JSONObject(message);
            String type = root.optString("m");
            JSONObject data = root.optJSONObject("d");

            // Messages without a d object, or with a blank id, are ignored.
            if (data == null) {
                return;
            }
            String adSpace = data.optString("id");

            if (StringUtils.isBlank(adSpace)) {
                return;
            }

            // Only the two readiness types are handled, and both become a ready boolean for the
            // listener.
            if (type.equals("h5-ad-ready") || type.equals("h5-ad-not-ready")) {
                JSONObject response = new JSONObject();
                response.put("ready", type.equals("h5-ad-ready"));
                dispatchReady(adSpace, response);
            }
        } catch (Exception error) {
            AdsLog.eTag("SiteBridge", "handle site data has error: %s", error);
        }
    }

    private void dispatchReady(final String uid, final JSONObject json) {
        TaskManager.getInstance().runMainThread(() -> {
            ReadyListener listener = readyListener;
            if (listener != null) {
                listener.onReady(uid, json);
            }
        });
    }
}
