// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), the members the app calls: no network, a rewarded ad; load succeeds, show() reports shown and impression, grants the reward (1 "reward") and reports dismissed, all on the main looper; a show is logged (tag "Ads"), as a device would show it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) callback = new FullScreenContentCallback() {};
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad of " + adUnitId + " has already been shown."));
                return;
            }
            shown = true;
            Log.i("Ads", "rewarded ad " + adUnitId + " shown over " + activity.getClass().getSimpleName());
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            listener.onUserEarnedReward(new RewardItem(1, "reward"));
            callback.onAdDismissedFullScreenContent();
        });
    }
}
