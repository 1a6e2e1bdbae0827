// Stand-in for the Tanx SDK's bidding result of one ad (not the real SDK).
package com.alimm.tanx.core.ad.bean;

public class TanxBiddingInfo {
    private long winPrice;
    private boolean bidResult;

    public void setWinPrice(long winPrice) {
        this.winPrice = winPrice;
    }

    public void setBidResult(boolean bidResult) {
        this.bidResult = bidResult;
    }

    public boolean isBidResult() {
        return bidResult;
    }
}
