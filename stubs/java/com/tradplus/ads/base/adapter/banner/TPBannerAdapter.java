// Stand-in for the TradPlus SDK's TPBannerAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.banner;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

import java.util.Map;

/**
 * Base of a banner adapter: the loaded banner reaches the host as a TPBannerAdImpl.
 */
public abstract class TPBannerAdapter extends TPBaseAdapter {

    /** Banner size the app asked for, in dp; 0 when not given. */
    protected int mAdViewWidth;
    protected int mAdViewHeight;

    /**
     * Reads the app's banner size from the local extras "width" and "height" (Integer dp).
     */
    public void setAdHeightAndWidthByUser(Map<String, Object> localExtras) {
        if (localExtras == null) {
            return;
        }
        Object width = localExtras.get("width");
        Object height = localExtras.get("height");
        if (width instanceof Integer) {
            mAdViewWidth = (Integer) width;
        }
        if (height instanceof Integer) {
            mAdViewHeight = (Integer) height;
        }
    }

    /**
     * A banner is handed over loaded through loadAdapterLoaded; the host keeps no ready state for
     * it in the adapter.
     */
    @Override
    public boolean isReady() {
        return false;
    }
}
