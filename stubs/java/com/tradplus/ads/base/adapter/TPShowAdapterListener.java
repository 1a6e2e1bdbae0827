// Stand-in for the TradPlus SDK's TPShowAdapterListener (not the real SDK).
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.common.TPError;

public interface TPShowAdapterListener {

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdVideoStart();

    void onAdVideoEnd();

    void onAdVideoError(TPError error);

    void onReward();

    void onAdPause();

    void onAdResume();

    void onAdSkiped();

    void onAdTapped();

    void onAdProgress(float position, double duration);
}
