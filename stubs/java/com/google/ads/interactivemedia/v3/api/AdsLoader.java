// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
//
// requestAds answers once, later, on the main Looper (under Robolectric: idle the main looper):
//  - an ad tag that is not an http(s) URL (no ad response can be fetched from it): the
//    AdErrorListeners get an AdErrorEvent;
//  - any other tag: the AdsLoadedListeners get an AdsManager holding one linear ad whose video is
//    the ad tag itself, played through the container's VideoAdPlayer.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {
    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        String tag = request.getAdTagUrl();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tag == null || !(tag.startsWith("http://") || tag.startsWith("https://"))) {
                AdErrorEvent event = new AdErrorEvent(new AdError("Ads request failed: invalid ad tag URL " + tag));
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
                return;
            }
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(container.player, new AdMediaInfo(tag)));
            for (AdsLoadedListener listener : loadedListeners) {
                listener.onAdsManagerLoaded(event);
            }
        });
    }

    public interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
