/*
 * Manages one native ad unit: BaseAdsManager drives loading through doLoad, and a NativeAdLoader
 * fetches the ad and reports back through the LoaderListener callbacks here. The result is kept as
 * the current LoadedNativeAd, and showAd renders it into a caller's container with a view binder.
 * Status moves to READY_TO_DISPLAY on load and back to IDLE on load failure, display failure or
 * impression.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.ViewGroup;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.LoadedNativeAd;
import org.tellevo.ads.core.internal.LoaderListener;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.NativeAdLoader;
import org.tellevo.ads.core.manager.AdStatus;

public final class NativeAdsManager extends BaseAdsManager implements LoaderListener {
    /**
     * Null until the first successful load, and again after destroy.
     */
    private LoadedNativeAd loadedAd;
    private final NativeAdLoader loader;

    public NativeAdsManager(Context context, String adUnitId) {
        super(context, AdsFormat.NATIVE, adUnitId);
        log("NativeAdsManager(context=%s, sdk=%s, adUnitId=%s)", context, sdk, adUnitId);
        // The manager passes itself as the listener, so loader results arrive in onAdLoaded and
        // onAdLoadFailed below.
        loader = new NativeAdLoader(context, adUnitId, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        loader.destroy();
        LoadedNativeAd loadedAd = this.loadedAd;
        if (loadedAd != null) {
            loadedAd.destroy();
            this.loadedAd = null;
        }
    }

    public BeesNativeAd getNativeAd() {
        if (loadedAd != null) {
            return loadedAd.getNativeAd();
        }

        return null;
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdDisplayFailed(AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayFailed(error);
    }

    @Override
    public void onAdDisplayed() {

    }

    @Override
    public void onAdHidden() {

    }

    @Override
    public void onAdImpression() {
        setStatus(AdStatus.IDLE);
        notifyAdImpression();
    }

    @Override
    public void onAdLoadFailed(AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
    }

    @Override
    public void onAdLoaded(BaseAd ad) {
        // The cast selects the LoadedNativeAd overload below, where the ad is stored.
        onAdLoaded((LoadedNativeAd) ad);
    }

    @Override
    public void onAdUserRewarded() {

    }

    /**
     * Both a missing ad and any Throwable thrown while rendering go through onAdDisplayFailed,
     * which resets the status to IDLE before notifying.
     */
    public void showAd(ViewGroup viewGroup, BeesNativeViewBinder customViewBinder) {
        LoadedNativeAd loadedAd = this.loadedAd;
        if (loadedAd == null) {
            onAdDisplayFailed(AdsError.createAdNotReadyError());
            return;
        }

        try {
            loadedAd.show(viewGroup, customViewBinder);
        } catch (Throwable th) {
            onAdDisplayFailed(AdsError.createNativeAdViewError());
        }
    }

    @Override
    protected void doLoad() {
        loader.load();
    }

    public void onAdLoaded(LoadedNativeAd loadSuccess) {
        // Replaces any earlier loaded ad, which is destroyed first.
        if (this.loadedAd != null) {
            this.loadedAd.destroy();
        }
        this.loadedAd = loadSuccess;
        // Status is set before notifying, so code that reads it in the loaded callback already
        // sees READY_TO_DISPLAY.
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
    }
}
