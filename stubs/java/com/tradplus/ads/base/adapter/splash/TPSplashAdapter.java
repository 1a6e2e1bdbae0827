// Stand-in for the TradPlus SDK's TPSplashAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.splash;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/**
 * Base of a splash adapter: after a load the host sets the show listener and calls showAd.
 */
public abstract class TPSplashAdapter extends TPBaseAdapter {

    public TPShowAdapterListener mShowListener;

    public void setShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    public abstract void showAd();
}
