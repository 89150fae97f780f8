// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), the members the app calls: no network, result of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}

    public void onAdFailedToLoad(LoadAdError adError) {}
}
