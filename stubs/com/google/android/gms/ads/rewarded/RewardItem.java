// Stand-in for the Google Mobile Ads SDK: the reward handed to onUserEarnedReward.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the real getAmount and getType.
 */
public interface RewardItem {
}
