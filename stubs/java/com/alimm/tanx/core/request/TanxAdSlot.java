// Stand-in for the Tanx SDK's ad slot (not the real SDK): the pid to request, the media user id
// and the reward options.
package com.alimm.tanx.core.request;

import com.alimm.tanx.core.ad.bean.RewardParam;

public class TanxAdSlot {
    private final String pid;
    private final String mediaUid;
    private final RewardParam rewardParam;

    private TanxAdSlot(Builder builder) {
        pid = builder.pid;
        mediaUid = builder.mediaUid;
        rewardParam = builder.rewardParam;
    }

    public String getPid() {
        return pid;
    }

    public static class Builder {
        private String pid;
        private String mediaUid;
        private RewardParam rewardParam;

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setMediaUid(String mediaUid) {
            this.mediaUid = mediaUid;
            return this;
        }

        public Builder setRewardParam(RewardParam rewardParam) {
            this.rewardParam = rewardParam;
            return this;
        }

        public TanxAdSlot build() {
            return new TanxAdSlot(this);
        }
    }
}
