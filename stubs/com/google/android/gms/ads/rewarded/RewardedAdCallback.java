// Stand-in for the Google Mobile Ads SDK: told when the reward is earned and the ad closed.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the real onRewardedAdOpened and onRewardedAdFailedToShow.
 */
public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
