/*
 * Keeps one shared WebView that loads a site ad page in the background and later shows it inside a
 * caller's container. loadAd queues SiteAdCallbacks and starts a page load. The page reports
 * readiness through SiteBridge, and bridgeListener then cancels the 8-second timeout and answers
 * every queued callback at once. adStatus moves from IDLE to LOADING to READY_TO_DISPLAY to
 * SHOWING, or from LOADING to TIMEOUT, and returns to IDLE through releaseWebView; currentAd holds
 * the ad being loaded or ready. The H5 rewarded and interstitial formats skip this path entirely.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.manager.AdStatus;

public final class SiteAdsManager {

    /**
     * Static, so it is shared by the single instance. It guards the read-then-change steps on
     * adStatus, currentAd and callbacks in loadAd, releaseWebView, onTimeout and notifyCallbacks.
     */
    private static final Object lock = new Object();

    /**
     * New views are pushed only when the deque is empty, so loads and shows all use the first
     * view. It is never removed, only reset by releaseWebView.
     */
    private final ConcurrentLinkedDeque<WebView> webViewPool = new ConcurrentLinkedDeque<>();
    /**
     * Load callbacks waiting on the current page. Each one is answered once, by notifyCallbacks or
     * onTimeout, which both clear the queue.
     */
    private final Queue<SiteAdCallback> callbacks = new ConcurrentLinkedQueue<>();
    /**
     * The ad whose page is loading or loaded. It is null while idle and after showAd, so a shown
     * page can't satisfy a later load or canLoad check.
     */
    private final AtomicReference<AdInfo> currentAd = new AtomicReference<>();
    private final AtomicReference<AdStatus> adStatus = new AtomicReference<>(AdStatus.IDLE);
    private final SiteWebViewClient webViewClient = new SiteWebViewClient("SiteAdsManager");
    /**
     * Main-looper handler used only for the load timeout, which is why cancelTimeout may drop
     * everything posted on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IEventService eventService = ModuleManager.getInstance()
            .getService(IEventService.class);

    private SiteAdsManager() {
    }

    public boolean isReadyToDisplay() {
        return this.currentAd.get() != null &&
                this.adStatus.get() == AdStatus.READY_TO_DISPLAY;
    }

    /**
     * Returns at once when IDLE or READY_TO_DISPLAY, so a loaded ad survives a release call. From
     * LOADING, SHOWING or TIMEOUT it drops the ad, goes IDLE and resets the pooled view.
     */
    public void releaseWebView() {
        synchronized (lock) {
            AdStatus status = adStatus.get();
            if (status == AdStatus.IDLE || status == AdStatus.READY_TO_DISPLAY) {
                return;
            }
            currentAd.set(null);
            setStatus(AdStatus.IDLE);
        }
        // The view reset runs outside the lock, and any error in it is swallowed, so release never
        // throws into its caller.
        try {
            WebView webView = webViewPool.peekFirst();
            if (webView != null) {
                webView.stopLoading();
                // A blank page and cleared history mean the next load starts from an empty page
                // with no back stack.
                webView.loadUrl("about:blank");
                webView.clearHistory();
                // Drops the ShowCallback set by showAd, so the finished show receives no further
                // events.
                webViewClient.setCallback(null);
                webView.removeAllViews();
                webView.removeJavascriptInterface("site_template");
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                // Points the view back at the application context, so it no longer holds the
                // context of the screen it was shown in.
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(webView.getContext().getApplicationContext());
            }
            AdsLog.iTag("SiteAdsManager", "release web view");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static abstract class SingletonHolder {
        private static final SiteAdsManager INSTANCE = new SiteAdsManager();
    }

    public static SiteAdsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs on the main thread because SiteBridge posts it there. The page's answer ends the wait,
     * so the timeout is cancelled before callbacks are notified. A missing ready field counts as
     * not ready.
     */
    private final SiteBridge.ReadyListener bridgeListener = (adId, json) -> {
        cancelTimeout();
        boolean ready = json.optBoolean("ready");
        AdsLog.iTag("SiteAdsManager", "Receive SiteAd(adUnitId=%s, ready=%s)", adId, ready);
        notifyCallbacks(ready);
    };

    /**
     * Defers creating the pooled view until the calling thread's looper next goes idle. Returning
     * false runs the idle handler only once. The calling thread needs a Looper, and the view is
     * created on that thread.
     */
    public void preload(Context context) {
        Looper.myQueue().addIdleHandler(() -> {
            AdsLog.iTag("SiteAdsManager", "start initializing site ads...");
            if (webViewPool.isEmpty()) {
                // The wrapper starts on the application context, and obtainWebView later swaps in
                // the caller's.
                WebView webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));
                webViewPool.push(webView);
                webView.loadUrl("about:blank");
            }
            AdsLog.iTag("SiteAdsManager", "site ads initialize finish...");
            return false;
        });
    }

    /**
     * Each new view gets its own SiteBridge wired to bridgeListener, so readiness from the pooled
     * view reaches this manager. Third-party cookies are accepted for the page.
     */
    private SiteWebView createWebView(MutableContextWrapper wrapper) {
        SiteWebView webView = new SiteWebView(wrapper);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        AdsLog.iTag("SiteAdsManager", "create web view: %s", webView);
        new SiteBridge().attachWebView(webView, bridgeListener);
        return webView;
    }

    private void scheduleTimeout() {
        cancelTimeout();
        // If no ready message arrives within 8000 ms, onTimeout answers the waiting callbacks. Any
        // earlier timeout is cancelled first, so only one is pending at a time.
        handler.postDelayed(this::onTimeout, 8000);
    }

    /**
     * Callbacks get onTimeout rather than onLoadFailed, and the view is not reset. The next loadAd
     * sees TIMEOUT, clears the ad and starts over.
     */
    private void onTimeout() {
        synchronized (lock) {
            setStatus(AdStatus.TIMEOUT);
            for (SiteAdCallback callback : callbacks) {
                AdsLog.iTag("SiteAdsManager", "SiteAd(adUnitId=%s, action=timeout, callback=%s)",
                        callback.getAdUnitId(), callback);
                callback.onTimeout();
            }
            callbacks.clear();
        }
    }

    private SiteWebView obtainWebView(Context context) {
        // A view created here when the pool is empty is pushed into the pool, so the load and the
        // show use the same view.
        WebView webView = webViewPool.peekFirst();
        if (webView == null) {
            webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));
            webViewPool.push(webView);
        }
        MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
        // The view temporarily runs on the caller's context (the showing screen's, or the
        // application's for a load). releaseWebView switches it back to the application context.
        wrapper.setBaseContext(context);
        webView.setWebViewClient(webViewClient);
        // The cast holds because every pooled view is made by createWebView.
        return (SiteWebView) webView;
    }

    /**
     * True when a ready ad bids at least info's price, e.g. an ad ready at 10 with info at 7.
     * Otherwise it is true only for the H5 rewarded and interstitial formats, so info at 12 in
     * another format gives false. Errors are reported and fall through to the format test.
     */
    public boolean canLoad(AdInfo info) {
        try {
            AdInfo ad = currentAd.get();
            AdStatus status = adStatus.get();
            if (ad != null) {
                AdsLog.iTag("SiteAdsManager", "SiteAd(info=%s, state=%s)", ad, status);
                if (status == AdStatus.READY_TO_DISPLAY &&
                        ad.getPrice() >= info.getPrice()) {
                    return true;
                }
            } else {
                AdsLog.iTag("SiteAdsManager", "SiteAd(state=%s)", status);
            }
        } catch (Throwable error) {
            reportCrash("site ad is ready has error: " + AdsUtils.getCrashInfo(error));
        }
        return info.getFormat() == AdsFormat.REWARDED_H5 || info.getFormat() == AdsFormat.INTERSTITIAL_H5;
    }

    /**
     * Only logs and sets the status. It takes no lock, so showAd and notifyCallbacks change the
     * status outside lock.
     */
    private void setStatus(AdStatus newStatus) {
        AdInfo info = currentAd.get();
        if (info != null) {
            AdsLog.iTag("SiteAdsManager", "SiteAd(adUnitId=%s) state: %s change to %s",
                    info.getId(), adStatus.get(), newStatus);
        } else {
            AdsLog.iTag("SiteAdsManager", "site ad state: %s change to %s", adStatus.get(), newStatus);
        }
        adStatus.set(newStatus);
    }

    /**
     * Moves to SHOWING and clears currentAd before taking the view, so loads during the show fail
     * and canLoad stops reporting this ad. The view is rebound to the container's context and
     * placed in the container at full size, replacing its children.
     */
    public SiteWebView showAd(ViewGroup container, ShowCallback callback) {
        setStatus(AdStatus.SHOWING);
        webViewClient.setCallback(callback);
        currentAd.set(null);
        SiteWebView webView = obtainWebView(container.getContext());
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.removeAllViews();
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * Either answers the callback at once or queues it and starts one page load for the shared
     * view. The steps below run in order under lock.
     */
    public void loadAd(final Context context, String baseUrl, String orderId,
                       boolean testMode, AdInfo info, SiteAdCallback callback) {
        // 激励视频或者插屏广告直接回调
        if (info.getFormat() == AdsFormat.INTERSTITIAL_H5 || info.getFormat() == AdsFormat.REWARDED_H5) {
            callback.onLoaded();
            return;
        }
        synchronized (lock) {
            AdInfo ad = currentAd.get();
            AdStatus status = adStatus.get();

            // A higher bid than the loading or ready ad is refused: with an ad loading at 5 and
            // info at 8, the call fails at once. Equal or lower bids go on.
            if (status == AdStatus.LOADING || status == AdStatus.READY_TO_DISPLAY) {
                if (ad != null && info.getPrice() > ad.getPrice()) {
                    callback.onLoadFailed();
                    return;
                }
            }

            // A ready ad bidding at least as much serves this request without a new load.
            if (status == AdStatus.READY_TO_DISPLAY && ad != null &&
                    ad.getPrice() >= info.getPrice()) {
                callback.onLoaded();
                return;
            }

            AdsLog.iTag("SiteAdsManager", "SiteAd(id=%s, status:%s)", info.getId(), status);

            // A timed-out load is abandoned. Only the local status is set to IDLE, so this call
            // registers its callback and starts a fresh load.
            if (status == AdStatus.TIMEOUT) {
                currentAd.set(null);
                callbacks.clear();
                status = AdStatus.IDLE;
            }

            if (status == AdStatus.LOADING || status == AdStatus.IDLE) {
                AdsLog.eTag("SiteAdsManager", "register site callback(id=%s, format=%s, callback=%s)",
                        info.getId(), info.getFormat(), callback);
                // Queued while LOADING too, so a second caller at an equal or lower price shares
                // the page already loading.
                callbacks.offer(callback);
            }

            if (status != AdStatus.IDLE) {
                // The view is in use while an ad is showing, so that load fails at once.
                if (status == AdStatus.SHOWING) {
                    callback.onLoadFailed();
                }
                return;
            }

            String requestUrl = buildUrl(baseUrl, orderId, testMode, info);
            // buildUrl returns an empty string on error, which fails this call.
            if (requestUrl.isEmpty()) {
                callback.onLoadFailed();
                return;
            }

            // Status and ad are set under the lock before the main-thread work, so concurrent
            // loadAd calls see LOADING and queue instead of starting a second load.
            setStatus(AdStatus.LOADING);
            currentAd.set(info);
            TaskManager.getInstance().runMainThread(() -> {
                try {
                    // The timeout is armed before the load, so a page that never answers still
                    // ends the wait.
                    scheduleTimeout();
                    WebView webView = obtainWebView(context.getApplicationContext());
                    webView.stopLoading();
                    AdsLog.iTag("SiteAdsManager",
                            "SiteAd(adUnitId=%s, adPrice=%s, url=%s, callback=%s) start loading...",
                            info.getId(), info.getPrice(), requestUrl, callback);
                    webView.loadUrl(requestUrl);
                } catch (Throwable error) {
                    reportCrash("site ad load has error: " + AdsUtils.getCrashInfo(error));
                    // A load that throws fails every queued callback and resets the view through
                    // notifyCallbacks.
                    notifyCallbacks(false);
                }
            });
        }
    }

    /**
     * Appends id, orderId, code and price to the base URL's own query.
     */
    public String buildUrl(String baseUrl, String orderId, boolean testMode, AdInfo info) {
        try {
            Uri uri = Uri.parse(baseUrl);

            Uri.Builder builder = uri.buildUpon()
                    .appendQueryParameter("id", info.getId())
                    .appendQueryParameter("orderId", orderId)
                    .appendQueryParameter("code", info.getCode())
                    .appendQueryParameter("price", String.valueOf(info.getPrice()));

            // debug=true is added only in test mode, and only when the base URL has no debug
            // parameter; a base that has one keeps its own value.
            if (uri.getQueryParameter("debug") == null && testMode) {
                builder.appendQueryParameter("debug", "true");
            }

            // The H5 formats get zoneId set to the literal text null.
            if (info.getFormat() == AdsFormat.REWARDED_H5 || info.getFormat() == AdsFormat.INTERSTITIAL_H5) {
                builder.appendQueryParameter("zoneId", "null");
            }

            return builder.toString();
        } catch (Throwable error) {
            reportCrash("site ad load request url error: " + AdsUtils.getCrashInfo(error));
            return "";
        }
    }

    /**
     * Snapshots and clears the queue under lock, then calls out without holding it, so callback
     * code never runs inside the lock.
     */
    private void notifyCallbacks(boolean ready) {
        List<SiteAdCallback> copy;
        synchronized (lock) {
            copy = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (SiteAdCallback callback : copy) {
            try {
                AdsLog.eTag("SiteAdsManager", "SiteAd(adUnitId=%s, receive=%s, callback=%s)",
                        callback.getAdUnitId(), ready ? "onAdLoaded" : "onAdLoadFailed", callback);
                // On success each callback sets READY_TO_DISPLAY again. On failure the first
                // releaseWebView resets the view and sets IDLE, and later calls return early.
                if (ready) {
                    setStatus(AdStatus.READY_TO_DISPLAY);
                    callback.onLoaded();
                } else {
                    releaseWebView();
                    callback.onLoadFailed();
                }
            } catch (Throwable error) {
                reportCrash("sendAdLoadCallback has error: " + AdsUtils.getCrashInfo(error));
                callback.onLoadFailed();
            }
        }
    }

    /**
     * Clears every pending post on handler; only the timeout is ever posted there.
     */
    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Crash events go to the event service only when one is registered and the message isn't
     * blank.
     */
    private void reportCrash(String message) {
        if (eventService != null && StringUtils.isNotBlank(message)) {
            eventService.addEvent(AdsEvent.buildCrashEvent(message));
        }
    }

    /**
     * Handed to the web view client in showAd and cleared again by releaseWebView.
     */
    public interface ShowCallback {

        void onShown();

        void onDismissed();
    }
}
