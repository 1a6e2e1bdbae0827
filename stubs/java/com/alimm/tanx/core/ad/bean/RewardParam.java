// Stand-in for the Tanx SDK's reward options (not the real SDK).
package com.alimm.tanx.core.ad.bean;

public class RewardParam {
    private final boolean rewardVerify;
    private final boolean rewardOnClose;

    public RewardParam(boolean rewardVerify, boolean rewardOnClose) {
        this.rewardVerify = rewardVerify;
        this.rewardOnClose = rewardOnClose;
    }
}
