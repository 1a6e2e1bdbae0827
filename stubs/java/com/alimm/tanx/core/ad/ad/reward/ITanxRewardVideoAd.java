// Stand-in for the Tanx SDK's reward video ad type (not the real SDK).
package com.alimm.tanx.core.ad.ad.reward;

import com.alimm.tanx.core.ad.ITanxAd;

public interface ITanxRewardVideoAd extends ITanxAd {
}
