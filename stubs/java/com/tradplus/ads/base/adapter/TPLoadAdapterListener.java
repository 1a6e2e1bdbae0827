// Stand-in for the TradPlus SDK's TPLoadAdapterListener (not the real SDK).
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

public interface TPLoadAdapterListener {

    /**
     * @param ad the loaded ad for banner, native and in-stream formats; null for full-screen ones
     */
    void loadAdapterLoaded(TPBaseAd ad);

    void loadAdapterLoadFailed(TPError error);
}
