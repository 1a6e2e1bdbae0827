/*
 * Fetches prebid targeting for an in-stream media URL. loadAd reads the URL's query parameters and
 * takes "iu" as the ad unit. It sends the remaining parameters as targeting to the prebid service,
 * sized to the screen in dp, and reports the bid's targeting map, or null, through the
 * LoadCallback. setLoadCallback must come before loadAd, since loadAd returns without any callback
 * when none is set; destroy clears it so a late response is dropped.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.ConvertUtils;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdBid;
import org.tellevo.ads.core.internal.AdResponse;

/**
 * @see BannerLoader
 */
public final class AdsMediaLoader extends AdsLoaderBase {

    /**
     * Not final: set by setLoadCallback and cleared by destroy, while a request started by loadAd
     * may still be running.
     */
    private LoadCallback callback;
    private final String url;

    public AdsMediaLoader(Context context, String url) {
        super(context, AdsChannel.GOOGLE, AdsFormat.IN_STREAM);
        this.url = url;
    }

    public void destroy() {
        AdsLog.iTag("AdsLoader", "destroy: %s", callback);
        callback = null;
    }

    public void loadAd() {
        int screenWidthDp = getAppContext().getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = getAppContext().getResources().getConfiguration().screenHeightDp;

        // Logged before the callback check, so even a load that returns early leaves a log line.
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d callback=%s ...", screenWidthDp, screenHeightDp, callback));

        if (callback == null) {
            return;
        }

        // A blank url, a query without "iu" and an empty "iu" each report null at once, on the
        // calling thread, without any prebid request.
        if (StringUtils.isBlank(url)) {
            logAd("skipping this server load");
            callback.onComplete(null);
            return;
        }

        Map<String, Object> map = StringUtils.loadUriQuery(url);
        if (!map.containsKey("iu")) {
            //can not made gam server request
            callback.onComplete(null);

            return;
        }

        // Removing "iu" leaves only the other query parameters in the map, so the ad unit is not
        // sent again as targeting.
        String adUnitId = (String) map.remove("iu");
        if (StringUtils.isBlank(adUnitId)) {
            callback.onComplete(null);

            return;
        }

        // The ad unit id is only logged; the prebid key remains the full url from getAdRequestKey.
        logAd("adUnitId=" + adUnitId);

        logAd(map.toString());

        //start target request
        requestPrebid(screenWidthDp, screenHeightDp, map, new IRequestService.RequestListener<JSONObject>() {
            @Override
            public void onFailed(String error) {
                // This also runs when prebidding was skipped, so a disabled prebid still ends with
                // a null result.
                notifyComplete(null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The response is handled on the thread that calls onSuccess, with no switch to
                // the main thread.
                handleResponse(result);
            }

            public void handleResponse(JSONObject jsonObject) {
                AdResponse response = new AdResponse(jsonObject.toString());
                // An error response, a response without a bid and a bid without targeting all
                // report null; only a bid with targeting yields a map.
                if (response.isError()) {
                    notifyComplete(null);
                } else {
                    AdBid bid = response.getBid();
                    if (bid != null) {
                        if (bid.getTargeting() != null) {
                            Map targetingMap = ConvertUtils.jsonObjectToMap(bid.getTargeting());
                            logAd("targetingMap: " + targetingMap);
                            notifyComplete(targetingMap);
                        } else {
                            notifyComplete(null);
                        }
                    } else {
                        notifyComplete(null);
                    }
                }
            }
        });
    }

    /**
     * The early exits in loadAd call the callback directly because it was just checked;
     * asynchronous results go through here instead.
     */
    private void notifyComplete(Map<String, Object> params) {
        // the loader may have been destroyed while the request was running
        LoadCallback current = callback;
        if (current != null) {
            current.onComplete(params);
        }
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getAdRequestKey() {
        return url;
    }

    public interface LoadCallback {

        void onComplete(Map<String, Object> params);
    }
}
