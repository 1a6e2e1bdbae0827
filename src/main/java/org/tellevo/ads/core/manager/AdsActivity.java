/*
 * Runs one full-screen site ad in a web view, driven by the ad unit id, URL and format passed in
 * the launch intent. It reports each stage of the ad's life twice: to the event service through
 * trackEvent and to the listener registered for the ad unit in CallbackRegistry through
 * sendAdStatus. A countdown, whose length comes from the config service when it gives a positive
 * value, keeps the close button hidden. When the countdown ends, or the page sends a "completed"
 * message through the JavaScript bridge, the close button appears and rewarded formats earn their
 * reward. Closing reports the ad as hidden and drops the registry listener, so later status sends
 * reach no one.
 */
package org.tellevo.ads.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.internal.AdCountdownTimer;
import org.tellevo.ads.core.internal.AdEventListener;
import org.tellevo.ads.core.internal.AdEventType;
import org.tellevo.ads.core.internal.CallbackRegistry;
import org.tellevo.ads.core.internal.SiteAdsManager;
import org.tellevo.ads.core.internal.SiteWebView;

public class AdsActivity extends Activity {
    private static final String TAG = "FullScreenAdsActivity";

    /**
     * May be null when no event service is registered; trackEvent then drops every event.
     */
    private final IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);
    /**
     * Lets a page message end the countdown through the same path as the timer, so both share the
     * single-run guard in onCountdownFinished.
     */
    private final TemplateCallback templateCallback = this::onCountdownFinished;

    /**
     * False while the countdown runs; the close button ignores taps until this turns true.
     */
    private boolean canClose;
    /**
     * When true, trackEvent marks every event with setAdOverload before adding it.
     */
    private boolean adOverload;
    /**
     * Default length used unless the config service returns a positive time for this format.
     */
    private int countdownSeconds = 60;

    private ImageView closeButton;
    private AdCountdownTimer countDownTimer;
    private TemplateBridge templateBridge;

    private String adUnitId;
    private String adUrl;

    private SiteWebView webView;
    private AdsFormat format;

    private void initWebView() {
        FrameLayout adContainer = findViewById(R.id.wgt_ad_container);
        // The web view comes from SiteAdsManager, which also fires the shown and dismissed
        // callbacks and is asked to release the view in onDestroy.
        webView = SiteAdsManager.getInstance().showAd(adContainer, new SiteAdsManager.ShowCallback() {
            @Override
            public void onShown() {
                // On the shown callback this records a click event and sends CLICK to the
                // listener.
                trackEvent(AdsEvent.buildAdClickEvent(AdsChannel.SITE, format, adUnitId));
                sendAdStatus(AdEventType.CLICK);
            }

            @Override
            public void onDismissed() {
                // A dismissal is reported as a render failure, then as hidden, and closes the
                // activity.
                reportDisplayFailure(AdsError.createAdRenderError());
                notifyAdHidden();
                finish();
            }
        });
        // The bridge is built only once and keeps the same listener for the activity's lifetime.
        if (null == templateBridge) {
            templateBridge = new TemplateBridge();
            templateBridge.setListener(templateCallback);
        }
        webView.addJavascriptInterface(templateBridge, "site_template");
        // A blank URL loads nothing here, leaving the page to whatever content SiteAdsManager
        // supplies.
        if (StringUtils.isNotBlank(adUrl)) {
            webView.loadUrl(adUrl);
        }
    }

    private void notifyAdHidden() {
        sendAdStatus(AdEventType.HIDDEN);
        // The hidden event is tracked and the registry entry removed only when there is a format
        // or a non-blank ad unit id; HIDDEN is sent to the listener either way.
        if (null != format || StringUtils.isNotBlank(adUnitId)) {
            trackEvent(AdsEvent.buildAdHiddenEvent(AdsChannel.SITE, format, adUnitId));
            CallbackRegistry.remove(adUnitId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide animation to every close path, since all of them go through finish.
        overridePendingTransition(R.anim.wgt_slide_in_left, R.anim.wgt_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated the activity, so the ad is closed
        // rather than shown again.
        if (null != savedInstanceState) {
            AdsLog.eTag(TAG, "Dismissing ad. Activity was destroyed while in background.");
            finish();
            return;
        }
        Intent intent = getIntent();
        Bundle wgtInfo = intent.getBundleExtra("ads_wgt_info");
        if (null == wgtInfo) {
            AdsLog.eTag(TAG, "Dismissing ad info. Activity was destroyed while in background.");
            finish();
            return;
        }
        adUnitId = wgtInfo.getString("ads_wgt_ad_id", "");
        adUrl = wgtInfo.getString("ads_wgt_ad_url", "");
        format = AdsFormat.formatFromType(wgtInfo.getInt("ads_wgt_ad_format"));
        // The caller must register a listener under this ad unit id before launching; without one
        // the ad is failed and closed.
        AdEventListener listener = CallbackRegistry.get(adUnitId);
        if (null == listener) {
            AdsLog.eTag(TAG, "Dismissing ad callback. Activity was destroyed while in background.");
            reportDisplayFailure(AdsError.createAdRenderError());
            finish();
            return;
        }
        if (null == format && StringUtils.isBlank(adUnitId)) {
            AdsLog.eTag(TAG, "Dismissing ad info. Activity was destroyed while in background.");
            reportDisplayFailure(AdsError.createAdUnitIdError());
            finish();
            return;
        }
        // Marks the session as overload when the site manager reports an ad ready but no URL was
        // passed.
        if (SiteAdsManager.getInstance().isReadyToDisplay() && StringUtils.isBlank(adUrl)) {
            adOverload = true;
        }
        // Window setup errors are logged and skipped so the ad still shows in a plain window.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View contentView = findViewById(android.R.id.content);
            contentView.setBackgroundColor(Color.BLACK);
            contentView.setFitsSystemWindows(true);
        } catch (Throwable t) {
            AdsLog.eTag(TAG, "Failed to request window feature", t);
        }

        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (null != configService) {
            int time = configService.getAdCountdownTime(format);
            // A zero or negative configured time keeps the 60-second default.
            if (time > 0) {
                countdownSeconds = time;
            }
        }
        AdsLog.iTag(TAG, "siteAd(adUnitId=%s, format=%s, duration=%s)", adUnitId, format, countdownSeconds);

        // The layout must be set before the web view, close button and countdown look up their
        // views.
        setContentView(R.layout.wgt_activity_ads);
        trackEvent(AdsEvent.buildAdDisplayEvent(AdsChannel.SITE, format, adUnitId));
        sendAdStatus(AdEventType.DISPLAYED);
        initWebView();
        // initCloseButton must come before startCountdown, which hides closeButton and would
        // otherwise meet a null field.
        initCloseButton();
        startCountdown();
        trackEvent(AdsEvent.buildAdImpressionEvent(AdsChannel.SITE, format, adUnitId));
        sendAdStatus(AdEventType.IMPRESSION);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops a late page message from acting on this destroyed activity.
        if (null != templateBridge) {
            templateBridge.clearListener();
        }
        if (null != countDownTimer) {
            countDownTimer.stopTimer();
            countDownTimer = null;
        }
        SiteAdsManager.getInstance().releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing the timer with the activity keeps the countdown from running out while the ad is
        // in the background.
        if (webView != null) {
            webView.onPause();
        }
        if (null != countDownTimer) {
            countDownTimer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        if (null != countDownTimer) {
            countDownTimer.resume();
        }
        super.onResume();
    }

    /**
     * Back does nothing, so the ad closes only through the close button or a dismissal.
     */
    @Override
    public void onBackPressed() {
        // disabled
    }

    private void startCountdown() {
        countDownTimer = new AdCountdownTimer();
        countDownTimer.setListener((progress, timeRemaining) -> {
            // Rounds milliseconds to whole seconds: 400 ms becomes 0 and ends the countdown, while
            // 600 ms becomes 1 and waits for another tick.
            int seconds = Math.round(timeRemaining / 1000.0f);
            onCountdownTick(seconds);
        });
        // The duration is computed in long milliseconds, so 60 seconds gives 60000.
        countDownTimer.start((long) (countdownSeconds) * 1000L);
        canClose = false;
        closeButton.setVisibility(View.GONE);
    }

    private void initCloseButton() {
        closeButton = findViewById(R.id.wgt_iv_ad_close);
        // Taps before the countdown ends are ignored.
        closeButton.setOnClickListener(view -> {
            if (canClose) {
                notifyAdHidden();
                finish();
            }
        });
    }

    private void reportDisplayFailure(AdsError error) {
        trackEvent(AdsEvent.buildAdDisplayFailureEvent(AdsChannel.SITE, format, adUnitId));
        AdEventType eventType = AdEventType.DISPLAY_FAILED;
        eventType.setError(error);
        sendAdStatus(eventType);
    }

    private void onCountdownTick(int secondRemaining) {
        if (secondRemaining <= 0) {
            onCountdownFinished();
        }
    }

    private void onCountdownFinished() {
        // The countdown's end and the page's "completed" can both arrive: only the first counts.
        if (canClose) {
            return;
        }
        // Stopping and nulling the timer keeps it from ticking again and makes onPause and
        // onResume skip it.
        if (null != countDownTimer) {
            countDownTimer.stopTimer();
            countDownTimer = null;
        }
        canClose = true;
        closeButton.setVisibility(View.VISIBLE);
        // Only the three rewarded formats record a reward and send REWARD_EARNED; other formats
        // just reveal the close button.
        if (format == AdsFormat.REWARDED
                || format == AdsFormat.REWARDED_INTERSTITIAL
                || format == AdsFormat.REWARDED_H5) {
            trackEvent(AdsEvent.buildAdRewardEvent(AdsChannel.SITE, format, adUnitId));
            sendAdStatus(AdEventType.REWARD_EARNED);
        }
    }

    private void sendAdStatus(AdEventType type) {
        // The listener is looked up on every send, so once notifyAdHidden removes it, later
        // statuses are dropped.
        AdEventListener listener = CallbackRegistry.get(adUnitId);
        if (null != listener) {
            AdsLog.iTag(TAG, "send event: %s", type);
            listener.onAdEvent(type);
        }
    }

    private void trackEvent(AdsEvent event) {
        if (null != eventService) {
            if (adOverload) {
                event.setAdOverload();
            }
            eventService.addEvent(event);
        }
    }

    /**
     * Exposed to page script as "site_template"; the page calls templateMessage with a JSON string
     * whose "action" field is read.
     */
    private static class TemplateBridge {
        private TemplateCallback listener;

        /**
         * WebView calls JavaScript interface methods on a background thread, so the listener is
         * invoked through the main thread.
         */
        @JavascriptInterface
        public void templateMessage(String data) {
            try {
                AdsLog.iTag(TAG, "received template data: %s", data);
                JSONObject jsonObject = new JSONObject(data);
                String action = jsonObject.optString("action");
                if (StringUtils.isBlank(action)) {
                    return;
                }
                // Only the "completed" action is handled; other actions, blank actions and
                // unparsable JSON are ignored, the last one after logging.
                if (action.equals("completed")) {
                    TaskManager.getInstance().runMainThread(() -> {
                        if (null != listener) {
                            listener.onCompleted();
                        }
                    });
                }
            } catch (Exception e) {
                AdsLog.eTag(TAG, "handle template data has error: %s", e);
            }
        }

        void setListener(TemplateCallback listener) {
            this.listener = listener;
        }

        void clearListener() {
            listener = null;
        }
    }

    private interface TemplateCallback {
        void onCompleted();
    }
}
