// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads.rewarded;

/** The reward a user earned; the project reads nothing from it. */
public interface RewardItem {
}
