// Stand-in for the Tanx SDK's common ad interface (not the real SDK): every ad carries a bid and
// takes the bidding result before the loader's biddingResult.
package com.alimm.tanx.core.ad;

import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;

public interface ITanxAd {
    BidInfo getBidInfo();

    TanxBiddingInfo getBiddingInfo();

    void setBiddingResult(TanxBiddingInfo biddingInfo);
}
