package com.brinerix.sdk.listener;

/**
 * Show-time events of a rewarded ad, with the reward.
 */
public interface BeesRewardedListener extends BrineRixListener {

    void onAdUserRewarded();
}
