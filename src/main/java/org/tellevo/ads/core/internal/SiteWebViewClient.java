/*
 * Acts on top-frame navigation and load errors only while a ShowCallback is set. A main-frame
 * failure clears that callback, so it is reported once; a tap does not clear it.
 */
package org.tellevo.ads.core.internal;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.AdsUtils;

/**
 * While an ad is shown (a ShowCallback is set), a user's tap that leaves the page opens the landing
 * page outside and reports onShown (a click); a failed main page reports onDismissed (a render
 * failure). While preloading it does nothing.
 */
public class SiteWebViewClient extends WebViewClient {

    private final String logTag;
    /**
     * Null while preloading, and set back to null after the first main-frame failure.
     */
    private SiteAdsManager.ShowCallback callback;

    public SiteWebViewClient(String logTag) {
        this.logTag = logTag;
    }

    public void setCallback(SiteAdsManager.ShowCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        SiteAdsManager.ShowCallback callback = this.callback;
        if (callback == null || !request.isForMainFrame() || !request.hasGesture()) {
            // Returning false lets the WebView load the url itself. This covers subframes,
            // navigations without a user gesture, and any navigation while preloading.
            return false;
        }
        AdsLog.iTag(logTag, "open landing page: %s", request.getUrl());
        try {
            AdsUtils.startActivity(view.getContext(), new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (Throwable error) {
            AdsLog.eTag(logTag, "open landing page has error: %s", error);
        }
        callback.onShown();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onPageFailed(request, String.valueOf(error.getDescription()));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // Any HTTP error status on the main frame counts; for example, 404 gives the reason "http
        // 404".
        onPageFailed(request, "http " + response.getStatusCode());
    }

    private void onPageFailed(WebResourceRequest request, String reason) {
        SiteAdsManager.ShowCallback callback = this.callback;
        if (callback == null || !request.isForMainFrame()) {
            return;
        }
        AdsLog.eTag(logTag, "page %s failed: %s", request.getUrl(), reason);
        // Cleared before the call, so a second error on the same load cannot dismiss twice, and
        // later taps are ignored until setCallback is called again.
        this.callback = null;
        callback.onDismissed();
    }
}
