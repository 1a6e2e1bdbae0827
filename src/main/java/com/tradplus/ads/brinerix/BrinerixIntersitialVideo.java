/*
 * Adapts the ad network's rewarded ads to the framework's reward adapter, choosing between two SDK
 * ad types by the "adsource_type" server extra: 2 selects a rewarded interstitial and any other
 * number selects a plain rewarded ad. loadCustomAd parses the extras and waits for
 * BrinerixInitManager to initialise the SDK before requestAd loads the chosen type into its own
 * field. adSourceType then steers isReady and showAd to the matching field. During a show, the
 * SDK's reward callback sets hasGrantedReward, and the reward is reported to mShowListener when
 * the ad is hidden.
 */
package com.tradplus.ads.brinerix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.ads.BeesRewardedInterstitialAd;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.callback.RewardedInterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BeesRewardedListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import org.tellevo.ads.common.error.AdsError;

public class BrinerixIntersitialVideo extends TPRewardAdapter {
    private static final String TAG = "BrinerixRewardVideo";

    /**
     * Placement id from the "placementId" extra, used for both ad types.
     */
    private String mAdUnitId;
    private String mName;
    /**
     * Plain rewarded ad, used when adSourceType is not 2.
     */
    private BeesRewardedAd mRewardedAd;
    /**
     * Rewarded interstitial, used only when adSourceType is 2. A given load fills only one of the
     * two fields, but clean clears both.
     */
    private BeesRewardedInterstitialAd beesRewardedInterstitialAd;

    /**
     * True when the "always_reward" extra is 1. It makes onAdHidden report a reward even when the
     * SDK never granted one, and it keeps its previous value (false at first) when the extra is
     * missing or empty.
     */
    private boolean alwaysRewardUser;
    /**
     * Set to true by the SDK's reward callback during a show and read when the ad is hidden to
     * decide whether onReward fires.
     */
    private boolean hasGrantedReward = false;
    /**
     * Chooses the ad type: 2 means rewarded interstitial, and any other value means plain rewarded
     * ad.
     */
    private int adSourceType;


    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a load listener nothing is loaded. Null or empty extras fail at once, because
        // the placement id, name and type come only from them.
        if (mLoadAdapterListener == null) {
            return;
        } else if (serverExtras == null || serverExtras.size() <= 0) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
            return;
        }

        mAdUnitId = serverExtras.get("placementId");
        mName = serverExtras.get("name");
        // The "adsource_type" extra must be present and numeric. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, and that exception leaves
        // loadCustomAd before any listener is called.
        adSourceType = Integer.parseInt(serverExtras.get("adsource_type"));

        // Only the integer 1 enables always-reward: "0" or "2" set it to false, and non-numeric
        // text throws from parseInt.
        if (!TextUtils.isEmpty(serverExtras.get("always_reward"))) {
            alwaysRewardUser = Integer.parseInt(serverExtras.get("always_reward")) == 1;
        }

        // The ad request waits for SDK initialisation to succeed. An init failure becomes a load
        // failure carrying the init code and message.
        BrinerixInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                requestAd();
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                Log.i(TAG, "onFailed: ");
                loadFailed(new TPError("Third-party network SDK failed to init"), errorCode, msg);
            }
        });
    }

    private void requestAd() {
        // Loads with the framework's global context rather than the one passed to loadCustomAd.
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            loadFailed(new TPError("Context == null"), "", "Context == null");
            return;
        }

        // For example, "adsource_type" "2" takes this branch, while "0" or "1" load a
        // BeesRewardedAd below.
        if (adSourceType == 2) {
            Log.i(TAG, "load RewardedInterstitialAd: 插页式激励视频");

            BeesRewardedInterstitialAd.load(context, mAdUnitId,
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(BeesRewardedInterstitialAd interstitialAd) {
                            Log.i(TAG, "onAdLoaded: ");
                            // The ad is stored and loaded is reported only while a load listener
                            // is still set.
                            if (mLoadAdapterListener != null) {
                                beesRewardedInterstitialAd = interstitialAd;
                                setNetworkObjectAd(beesRewardedInterstitialAd);
                                mLoadAdapterListener.loadAdapterLoaded(null);
                            }
                        }

                        @Override
                        public void onAdLoadFailed(AdsError adsError) {
                            // Clearing the field makes isReady return false for this type after a
                            // failed load.
                            beesRewardedInterstitialAd = null;
                            if (adsError != null) {
                                loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                            } else {
                                loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                            }
                        }
                    });
        } else {
            Log.i(TAG, "load loadRewardedAd: 激励视频");

            BeesRewardedAd.load(context, mAdUnitId,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(BeesRewardedAd rewardedAd) {
                            // A null ad from the SDK is reported as a load failure with the
                            // message "rewardedAd == null" instead of being stored.
                            if (rewardedAd == null) {
                                loadFailed(new TPError("Third-party network failed to provide an ad."),
                                        "", "rewardedAd == null");
                                return;
                            }
                            Log.i(TAG, "onAdLoadSuccess: ");
                            if (mLoadAdapterListener != null) {
                                mRewardedAd = rewardedAd;
                                setNetworkObjectAd(rewardedAd);
                                mLoadAdapterListener.loadAdapterLoaded(null);
                            }
                        }

                        @Override
                        public void onAdLoadFailed(AdsError adsError) {
                            // Clearing the field makes isReady return false for this type after a
                            // failed load.
                            mRewardedAd = null;
                            if (adsError != null) {
                                // The numeric SDK code becomes a string by concatenation, so 3
                                // becomes "3".
                                loadFailed(new TPError("Third-party network failed to provide an ad."), adsError.getErrorCode() + "", adsError.getErrorMessage());
                            } else {
                                loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onAdLoadFailed");
                            }
                        }
                    });
        }
    }

    /**
     * Copies the code and message onto the error and passes it to the load listener. It is skipped
     * when either the error or the listener is null.
     */
    private void loadFailed(TPError mpError, String errorCode, String errorMsg) {
        if (mpError != null && mLoadAdapterListener != null) {
            Log.i(TAG, "loadFailed: errorCode: " + errorCode + ", errorMsg: " + errorMsg);
            mpError.setErrorCode(errorCode);
            mpError.setErrorMessage(errorMsg);
            mLoadAdapterListener.loadAdapterLoadFailed(mpError);
        }
    }

    /**
     * Reports through mShowListener.onAdVideoError and is skipped when either the error or the
     * listener is null.
     */
    private void showFailed(TPError mpError, String errorCode, String errorMsg) {
        if (mpError != null && mShowListener != null) {
            Log.i(TAG, "showFailed: errorCode: " + errorCode + ", errorMsg: " + errorMsg);
            mpError.setErrorCode(errorCode);
            mpError.setErrorMessage(errorMsg);
            mShowListener.onAdVideoError(mpError);
        }
    }

    @Override
    public boolean isReady() {
        // Checks only the field that matches adSourceType, so an ad held in the other field does
        // not count. The base class timeout check also has to pass.
        if (adSourceType == 2) {
            return beesRewardedInterstitialAd != null && !isAdsTimeOut();
        } else {
            return mRewardedAd != null && !isAdsTimeOut();
        }
    }

    @Override
    public void clean() {
        // Releases both fields regardless of adSourceType. Each listener is detached first so that
        // later SDK events do not reach mShowListener.
        if (mRewardedAd != null) {
            mRewardedAd.setAdListener(null);
            mRewardedAd = null;
        }
        if (beesRewardedInterstitialAd != null) {
            beesRewardedInterstitialAd.setAdListener(null);
            beesRewardedInterstitialAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return mName;
    }

    @Override
    public void showAd() {
        // With no show listener there is no one to report a result to, so show returns silently.
        if (mShowListener == null) {
            return;
        }

        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            showFailed(new TPError("Context is not Acvitiy context"), "", "activity == null");
            return;
        }

        // Must take the same branch as requestAd, because each branch reads only its own field. If
        // adSourceType does not match the stored ad, show fails with a null-ad error.
        if (adSourceType == 2) {
            if (beesRewardedInterstitialAd == null) {
                showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "beesRewardedInterstitialAd == null");
                return;
            }
            // The reward callback only records the grant. An impression is reported as shown and
            // then video start. On hide, onReward fires first if the SDK granted a reward or
            // always-reward is set, followed by video end and then closed, so the reward always
            // comes before the close.
            beesRewardedInterstitialAd.setAdListener(new BeesRewardedListener() {
                @Override
                public void onAdUserRewarded() {
                    Log.i(TAG, "onAdUserRewarded: ");
                    hasGrantedReward = true;
                }

                @Override
                public void onAdImpression() {
                    Log.i(TAG, "onAdShowedFullScreenContent: ");
                    if (mShowListener != null) {
                        mShowListener.onAdShown();
                        mShowListener.onAdVideoStart();
                    }
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "onAdClicked: ");
                    if (mShowListener != null) {
                        mShowListener.onAdClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(AdsError adsError) {
                    Log.i(TAG, "onAdDisplayFailed: ");
                    if (adsError == null) {
                        showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "onAdDisplayFailed");
                    } else {
                        showFailed(new TPError("Didn't find valid adv.Show Failed"), adsError.getErrorCode() + "", adsError.getErrorMessage());
                    }
                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdHidden() {
                    Log.i(TAG, "onAdDismissedFullScreenContent: ");
                    if (mShowListener != null) {
                        if (hasGrantedReward || alwaysRewardUser) {
                            mShowListener.onReward();
                        }
                        mShowListener.onAdVideoEnd();
                        mShowListener.onAdClosed();
                    }
                }
            });
            // The listener is set before show so that every event from this show is routed through
            // it.
            beesRewardedInterstitialAd.show(activity);
        } else {
            if (mRewardedAd == null) {
                showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "mRewardedAd == null");
                return;
            }
            // Applies the same event mapping as the rewarded interstitial branch, including the
            // reward check on hide, to the plain rewarded ad.
            mRewardedAd.setAdListener(new BeesRewardedListener() {
                @Override
                public void onAdUserRewarded() {
                    Log.i(TAG, "onAdUserRewarded: ");
                    hasGrantedReward = true;
                }

                @Override
                public void onAdImpression() {
                    Log.i(TAG, "onAdImpression: ");
                    if (mShowListener != null) {
                        mShowListener.onAdShown();
                        mShowListener.onAdVideoStart();
                    }
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "onAdClicked: ");
                    if (mShowListener != null) {
                        mShowListener.onAdClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(AdsError adsError) {
                    Log.i(TAG, "onAdDisplayFailed: ");
                    if (adsError == null) {
                        showFailed(new TPError("Didn't find valid adv.Show Failed"), "", "onAdDisplayFailed");
                    } else {
                        showFailed(new TPError("Didn't find valid adv.Show Failed"), adsError.getErrorCode() + "", adsError.getErrorMessage());
                    }
                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdHidden() {
                    Log.i(TAG, "onAdHidden: ");
                    if (mShowListener != null) {
                        if (hasGrantedReward || alwaysRewardUser) {
                            mShowListener.onReward();
                        }
                        mShowListener.onAdVideoEnd();
                        mShowListener.onAdClosed();
                    }
                }
            });
            // Shows on the Activity obtained above, which has already been checked for null.
            mRewardedAd.show(activity);
        }
    }

    @Override
    public String getNetworkVersion() {
        // Hard-coded string; it is not read from the SDK.
        return "2.0.5";
    }

}
