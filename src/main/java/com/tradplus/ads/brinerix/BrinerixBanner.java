/*
 * Adapts a third-party banner SDK to the mediation adapter contract. loadCustomAd reads the
 * placement id, network name and size code from the server map and hands the shared init manager a
 * callback. Only when init succeeds does requestAd build the banner view, attach a listener, set
 * its size and unit id, and start loading. Load results go to mLoadAdapterListener. Display,
 * display-failure and click events go to the TPBannerAdImpl wrapper, which is created only once an
 * ad has loaded. clean destroys the view so that late callbacks find it null.
 */
package com.tradplus.ads.brinerix;

import android.content.Context;
import android.util.Log;

import com.brinerix.sdk.ads.BeesBannerAd;
import com.brinerix.sdk.listener.BeesBannerAdListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.manager.banner.BannerSize;

public class BrinerixBanner extends TPBannerAdapter {

    private static final String TAG = "BrinerixBanner";

    private BeesBannerAd bannerAdView;

    private TPBannerAdImpl tpBannerAd;

    private String mAdUnitId;
    private String mName;

    private String mAdSize;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localMap, Map<String, String> serverMap) {
        // Without a load listener nobody can receive a result, so the request is dropped silently.
        if (mLoadAdapterListener == null) {
            return;
        }
        if (serverMap != null && serverMap.size() > 0) {
            mAdUnitId = serverMap.get("placementId");
            mName = serverMap.get("name");
            // The size key is built by appending the placement id, so placement "123" reads
            // "ad_size123". If that key is absent, mAdSize is null and calculateAdSize falls back
            // to the standard banner.
            mAdSize = serverMap.get("ad_size" + mAdUnitId);
            // Runs before init and the request, so the user dimensions are already in place when
            // calculateAdSize later reads mAdViewWidth and mAdViewHeight for size code "6".
            setAdHeightAndWidthByUser(localMap);
            BrinerixInitManager.getInstance().initSDK(context,localMap,serverMap, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG,"onSuccess: ");
                    // The ad is requested only after init succeeds. An init failure is reported
                    // through loadFailed with the code and message the init manager passes on.
                    requestAd();
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    Log.i(TAG,"onFailed: ");
                    loadFailed(new TPError("Third-party network SDK failed to init"), errorCode, errorMsg);
                }
            });
        } else {
            // A null or empty server map carries no placement, so it is reported as a
            // configuration failure.
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void requestAd() {
        // The view is built from the global context, not the context given to loadCustomAd. If
        // that context is null, the load fails before any view exists.
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            loadFailed(new TPError("Context == null"),"","Context == null");
            return;
        }
        bannerAdView = new BeesBannerAd(context);
        bannerAdView.setListener(new BeesBannerAdListener() {

            @Override
            public void onAdLoaded() {
                // clean() sets bannerAdView to null, so a load callback arriving after cleanup is
                // reported as a failure instead of wrapping a destroyed view.
                if (null == bannerAdView) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "","adManagerAdView == null");
                    return;
                }
                Log.i(TAG,"onAdLoaded: ");

                // The wrapper exists only from this point on. Display and click callbacks that
                // arrive earlier are dropped by their null checks.
                tpBannerAd = new TPBannerAdImpl(null, bannerAdView);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoaded(tpBannerAd);
                }
            }

            @Override
            public void onAdLoadFailed(AdsError adsError) {
                if(adsError != null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                } else {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                }
            }

            @Override
            public void onAdDisplayed() {
                Log.i(TAG,"onAdDisplayed: ");
                if (tpBannerAd != null) {
                    tpBannerAd.adShown();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError adsError) {
                // This default message stays when the SDK gives no error object. Otherwise it is
                // overwritten with the SDK's code and message.
                TPError showError = new TPError("Didn't find valid adv.Show Failed");
                if(adsError != null) {
                    int errorCode = adsError.getErrorCode();
                    String errorMsg = adsError.getErrorMessage();
                    showError.setErrorCode(errorCode + "");
                    showError.setErrorMessage(errorMsg);

                    Log.i(TAG,"onAdDisplayFailed errorCode: " + errorCode+", errorMessage :"+errorMsg);
                } else {
                    Log.i(TAG,"onAdDisplayFailed: ");
                }

                if (tpBannerAd != null) {
                    tpBannerAd.onAdShowFailed(showError);
                }
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG,"onAdClicked: ");
                if (tpBannerAd != null) {
                    tpBannerAd.adClicked();
                }
            }

        });
        // Size and unit id must both be set before loadAd starts the request.
        bannerAdView.setAdSize(calculateAdSize(mAdSize, context));
        bannerAdView.setAdUnitId(mAdUnitId);
        bannerAdView.loadAd();
    }

    /**
     * Writes code and message into the given error before reporting it. With a null error or no
     * listener, nothing is reported.
     */
    private void loadFailed(TPError tpError, String code, String msg) {
        if (tpError != null) {
            if (mLoadAdapterListener != null) {
                Log.i(TAG,"loadFailed: errorCode: "+code+", errorMsg: "+msg);
                tpError.setErrorCode(code);
                tpError.setErrorMessage(msg);
                mLoadAdapterListener.loadAdapterLoadFailed(tpError);
            }
        }
    }

    @Override
    public void clean() {
        if (bannerAdView != null) {
            // The view is destroyed and then nulled, so any later onAdLoaded takes the failure
            // branch.
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    @Override
    public String getNetworkName() {
        return mName;
    }

    /**
     * Maps the server size code to a banner size: "2" large, "3" medium rectangle, "4" full, "5"
     * leaderboard. Code "6" uses the user dimensions only when both are positive: 320 by 100 gives
     * a custom size, while a width of 0 falls back to BANNER. Any other code, including null,
     * gives BANNER.
     */
    public BannerSize calculateAdSize(String adSize, Context context) {
        if ("2".equals(adSize)) {
            return BannerSize.LARGE_BANNER;
        } else if ("3".equals(adSize)) {
            return BannerSize.MEDIUM_RECTANGLE;
        } else if ("4".equals(adSize)) {
            return BannerSize.FULL_BANNER;
        } else if ("5".equals(adSize)) {
            return BannerSize.LEADERBOARD;
        } else if ("6".equals(adSize)) {
            // custom size set by the user, if any
            if (mAdViewWidth > 0 && mAdViewHeight > 0) {
                return new BannerSize(mAdViewWidth, mAdViewHeight);
            } else {
                return BannerSize.BANNER;
            }
        }
        return BannerSize.BANNER;
    }

    @Override
    public String getNetworkVersion() {
        // Kept equal to BrinerixInitManager.getNetworkVersionCode.
        return "2.0.5";
    }
}
