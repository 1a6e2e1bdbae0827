/*
 * Adds an ad unit id to the base loader and turns a prebid result into an Ad Manager request.
 * requestWithCallback builds an empty request and asks for a prebid at the given size. It copies
 * the winning bid's targeting pairs into the request's custom targeting, records an RTB response
 * event of LOADED or FAILURE, and hands the request plus the bid JSON, or null, to the
 * RequestCallback.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.core.internal.AdBid;
import org.tellevo.ads.core.internal.AdResponse;

public abstract class RtbAdLoader extends AdsLoaderBase {

    private final String adUnitId;

    public RtbAdLoader(Context context, AdsChannel channel, AdsFormat format, String adUnitId) {
        super(context, channel, format);
        this.adUnitId = adUnitId;
    }

    @Override
    protected final String getAdRequestKey() {
        // Final, so the prebid key and the RTB events always use the ad unit id.
        return getAdUnitId();
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    protected void requestWithCallback(final int width, final int height, final RequestCallback callback) {
        // Create an empty ad manager request.
        final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Every outcome still calls onRequestReady, on the main thread, so the Google load always
        // runs there. Only a valid bid adds targeting.
        requestPrebid(width, height, null, new IRequestService.RequestListener<JSONObject>() {
            @Override
            public void onFailed(String error) {
                // A FAILURE response is recorded only when prebidding is enabled; with it off,
                // requestPrebid took the skip path and recorded no request event either.
                if (prebidEnabled) {
                    recordEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdRequestKey(), AdsEventResponse.FAILURE));
                }

                runOnMainThread(() -> callback.onRequestReady(adRequest, null));
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The response is parsed on the main thread, so the targeting is filled and
                // onRequestReady is called there.
                runOnMainThread(() -> handleResponse(result));
            }

            public void handleResponse(JSONObject jsonObject) {
                AdResponse response = new AdResponse(jsonObject.toString());
                if (response.isError()) {
                    recordEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdRequestKey(), AdsEventResponse.FAILURE));

                    callback.onRequestReady(adRequest, null);
                } else {
                    AdBid bid = response.getBid();
                    if (bid != null) {
                        // Each pair becomes one string in the custom targeting; for example a bid
                        // targeting map {k1=v1, k2=v2} adds k1=v1 and k2=v2 to the request.
                        for (Map.Entry<String, String> entry : bid.getTargetingMap().entrySet()) {
                            adRequest.getCustomTargeting().putString(entry.getKey(), entry.getValue());
                        }

                        logAd("target: " + adRequest.getCustomTargeting());

                        recordEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdRequestKey(), AdsEventResponse.LOADED));

                        callback.onRequestReady(adRequest, bid.getJson());
                    } else {
                        recordEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdRequestKey(), AdsEventResponse.FAILURE));

                        callback.onRequestReady(adRequest, null);
                    }
                }
            }
        });
    }

    protected interface RequestCallback {

        /**
         * result is the bid's JSON when a bid was found and null in every other case, while
         * request is always non-null.
         */
        void onRequestReady(AdManagerAdRequest request, JSONObject result);
    }
}
