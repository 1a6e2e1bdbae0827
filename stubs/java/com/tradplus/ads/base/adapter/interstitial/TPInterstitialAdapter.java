// Stand-in for the TradPlus SDK's TPInterstitialAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.interstitial;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/**
 * Base of an interstitial adapter: after a load the host sets the show listener and calls showAd.
 */
public abstract class TPInterstitialAdapter extends TPBaseAdapter {

    public TPShowAdapterListener mShowListener;

    public void setShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    public abstract void showAd();
}
