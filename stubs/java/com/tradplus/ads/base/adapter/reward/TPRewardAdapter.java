// Stand-in for the TradPlus SDK's TPRewardAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.reward;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/**
 * Base of a rewarded adapter: after a load the host sets the show listener and calls showAd.
 */
public abstract class TPRewardAdapter extends TPBaseAdapter {

    public TPShowAdapterListener mShowListener;

    public void setShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    public abstract void showAd();
}
