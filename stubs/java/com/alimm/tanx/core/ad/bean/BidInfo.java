// Stand-in for the Tanx SDK's bid of one ad: its price and creative (not the real SDK).
package com.alimm.tanx.core.ad.bean;

public class BidInfo {
    private final long bidPrice;
    private final CreativeItem creativeItem;

    public BidInfo(long bidPrice, CreativeItem creativeItem) {
        this.bidPrice = bidPrice;
        this.creativeItem = creativeItem;
    }

    public long getBidPrice() {
        return bidPrice;
    }

    public CreativeItem getCreativeItem() {
        return creativeItem;
    }
}
