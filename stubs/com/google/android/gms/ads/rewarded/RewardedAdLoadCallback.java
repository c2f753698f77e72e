// Stand-in for the Google Mobile Ads SDK: told when a rewarded ad has loaded.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the real onRewardedAdFailedToLoad.
 */
public class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }
}
