/*
 * Loads and shows one full-screen ad of the given format through a FullscreenLoader that reports
 * back to this manager as its LoaderListener. Loading is posted to the main thread, and loader
 * callbacks update the shared status and forward to the notify methods. A failed load, a failed
 * display or a hidden ad sets the status to idle, notifies and destroys the manager and its
 * loader, so each manager serves one ad. showAd needs a prior successful load and refuses while an
 * ad is already showing.
 */
package org.tellevo.ads.core.manager.fullscreen;

import android.app.Activity;
import android.content.Context;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.internal.LoaderListener;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.BaseFullscreenAd;
import org.tellevo.ads.core.internal.FullscreenLoader;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * 负责全屏广告的加载管理
 */
public final class FullscreenAdsManager extends BaseAdsManager implements
        LoaderListener {

    private final FullscreenLoader adLoader;

    public FullscreenAdsManager(Context context,
                                AdsFormat format,
                                String adUnitId) {
        super(context, format, adUnitId);
        log("FullscreenAdsManager(context=%s, sdk=%s, format=%s, adUnitId=%s)",
                context, this.sdk, this.format, adUnitId);
        this.adLoader = new FullscreenLoader(context, this.format, adUnitId, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        adLoader.destroy();
    }

    @Override
    protected void doLoad() {
        // The loader's load always runs on the main thread, whichever thread calls doLoad.
        TaskManager.getInstance().runMainThread(adLoader::load);
    }

    @Override
    public void onAdLoadFailed(AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
        // Destroying after the failure notice means a new load needs a new manager.
        destroy();
    }

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        // The loader must hand over a BaseFullscreenAd; any other subclass makes this cast throw
        // ClassCastException.
        onAdLoaded((BaseFullscreenAd) baseAd);
    }

    public void onAdLoaded(BaseFullscreenAd baseAd) {
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
    }

    @Override
    public void onAdDisplayFailed(AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayFailed(error);
        destroy();
    }

    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }

    @Override
    public void onAdHidden() {
        setStatus(AdStatus.IDLE);
        notifyAdHidden();
        destroy();
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdImpression() {
        notifyAdImpression();
    }

    @Override
    public void onAdUserRewarded() {
        notifyAdUserRewarded();
    }

    public void showAd(Activity activity) {
        // A second call while the ad is on screen is reported as a display failure instead of
        // being shown twice.
        if (status == AdStatus.SHOWING) {
            log("%sAd is show failed '%s', ad already showing.", format.getLabel(), adUnitId);
            notifyAdDisplayFailed(AdsError.createAdNotReadyDisplayError());
            return;
        }

        if (!isAdReady()) {
            notifyAdDisplayFailed(AdsError.createAdNotReadyDisplayError());
            return;
        }

        // The status becomes SHOWING before the loader shows, so a repeat call during the show is
        // rejected by the check above.
        setStatus(AdStatus.SHOWING);
        adLoader.show(activity);
    }
}
