/*
 * Loads one banner ad through a BannerLoader that reports back to this manager as its
 * LoaderListener. A load stores the banner wrapper, marks the manager ready, notifies and hands
 * the banner view to the caller's display callback for adding to a layout. A display returns the
 * status to idle so the manager can load again, and clicks are passed on. pause, resume and
 * destroy forward to the stored banner when one is loaded; destroy also releases the loader.
 */
package org.tellevo.ads.core.manager.banner;

import android.content.Context;
import android.view.View;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.BannerLoader;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.LoaderListener;
import org.tellevo.ads.core.internal.GoogleBannerAdWrapper;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * 负责Banner广告的加载管理
 */
public final class BannerAdsManager extends BaseAdsManager implements LoaderListener {

    private final BannerDisplayCallback displayCallback;
    private final BannerLoader bannerLoader;

    /**
     * Null until a load succeeds and again after destroy, so pause and resume do nothing in those
     * states.
     */
    private GoogleBannerAdWrapper banner;

    public BannerAdsManager(Context context,
                            String adUnitId,
                            BannerSize size,
                            BannerDisplayCallback displayCallback) {
        super(context, AdsFormat.BANNER, adUnitId);
        log("BannerAdsManager(context=%s, sdk=%s, adUnitId=%s, size=%s, callback=%s)",
                context, this.sdk, adUnitId, size, displayCallback);
        this.displayCallback = displayCallback;
        // The loader gets this manager as its listener, so all of its results arrive through the
        // callback methods below.
        this.bannerLoader = new BannerLoader(context, adUnitId, size, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (null != banner) {
            banner.destroy();
            banner = null;
        }
        bannerLoader.destroy();
    }

    public void pause() {
        if (null != banner) {
            banner.pause();
        }
    }

    public void resume() {
        if (null != banner) {
            banner.resume();
        }
    }

    @Override
    protected void doLoad() {
        bannerLoader.load();
    }

    @Override
    public void onAdLoadFailed(AdsError error) {
        // Going back to idle after a failure lets the caller try loading again.
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
    }

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        // The loader must hand over a GoogleBannerAdWrapper; any other BaseAd subclass makes this
        // cast throw ClassCastException.
        onAdLoaded((GoogleBannerAdWrapper) baseAd);
    }

    public void onAdLoaded(GoogleBannerAdWrapper banner) {
        this.banner = banner;
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
        // The view is handed over only after the loaded notification, so the display callback runs
        // last.
        displayCallback.displayBanner(banner.getAd());
    }

    @Override
    public void onAdDisplayFailed(AdsError error) {
    }

    @Override
    public void onAdDisplayed() {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayed();
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdUserRewarded() {
    }

    public interface BannerDisplayCallback {
        /**
         * 展示Banner广告（可是在回调中调用 {@link android.view.ViewGroup#addView(View)}）
         *
         * @param adView 广告View
         */
        void displayBanner(View adView);
    }
}
