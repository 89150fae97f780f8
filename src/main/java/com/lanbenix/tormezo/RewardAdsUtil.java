/*
 * Loads and shows one rewarded AdMob ad through a process-wide instance. loadAd requests an ad
 * when ads are allowed and no load is running, and keeps it in rewardedAd. showRewardedAd shows it
 * only when isRewardedAdReady is true. The full-screen callback set at load time clears rewardedAd
 * and reports the close to the stored RewardCallback, so each dismissal needs a fresh load.
 * runWithDelay runs a callback after a delay while AdDelayHelper is shown.
 */
package com.lanbenix.tormezo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import androidx.annotation.NonNull;

public class RewardAdsUtil {

    public interface RewardCallback {
        void onAdClosed();
        void onRewardedVideoCompleted();
    }

    public enum LoadState {
        NONE,
        LOADING,
        LOADED,
        LOAD_FAILED
    }

    public static final String TAG = RewardAdsUtil.class.getSimpleName();
    public static RewardAdsUtil instance = null;

    public RewardedAd rewardedAd;

    public RewardCallback callback;
    public long delayMillis = 2000;
    public boolean loading = false;

    /**
     * Created on first call and reused afterwards; nothing resets instance, so the ad and flags
     * persist.
     */
    public static RewardAdsUtil getInstance() {
        if(instance == null) {
            instance = new RewardAdsUtil();
        }
        return instance;
    }

    /**
     * Stays true while the ad is on screen, since rewardedAd is cleared only on dismissal or a
     * failed show.
     */
    public boolean isRewardedAdReady() {
        return !AdsConstant.isPurchased && rewardedAd != null;
    }

    public void loadAdIf(Context context, boolean condition) {
        if (condition) {
            loadAd(context);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(final Context context) {
        // The loading flag makes a call during a load do nothing. A call after a load has finished
        // starts a new request whose result replaces any ad still held.
        if (AdsNetworkHelper.Companion.canShowAds(context) && !loading) {
            loading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(context, AdsConstant.getRewardedAdUnitId(context), adRequest, new RewardedAdLoadCallback(){
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    // loading is cleared in both the loaded and the failed callback, so a later
                    // loadAd can request again.
                    loading = false;
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            if (callback != null) {
                                callback.onAdClosed();
                            }
                            rewardedAd = null;
                            AdPrefs.getInstance().setLastAdShownTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when ad fails to show.
                            Log.e(TAG, "RewardedAd failed to show fullscreen content." + adError);
                            rewardedAd = null;
                            if (callback != null) {
                                callback.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    rewardedAd = null;
                    loading = false;
                }
            });
        }
    }

    // Shows the delay helper, then hides it and runs the callback once the delay has passed
    public final void runWithDelay(Context context, AdPrefs.AdTimerCallback callback) {
        // A zero delay runs the callback at once without the helper; if show throws, the callback
        // also runs at once.
        if (delayMillis == 0) {
            callback.onFinish();
            return;
        }
        AdDelayHelper delayHelper = new AdDelayHelper(context);
        try {
            delayHelper.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinish();
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so the calling thread
        // needs one; the callback runs even if hide throws. With the default 2000 ms, onFinish
        // fires about two seconds after show.
        new Handler().postDelayed(() -> {
            try {
                delayHelper.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onFinish();
        }, delayMillis);
    }

    public void showRewardedAd(final Activity activity, RewardCallback callback) {
        // Stored even when no ad is ready, in which case nothing is shown and neither callback
        // method runs. The reward uses this parameter, while close events use the stored field.
        this.callback = callback;
        if (isRewardedAdReady()) {
            rewardedAd.show(activity, rewardItem -> {
                // Handle the reward.
                if (callback != null) {
                    callback.onRewardedVideoCompleted();
                }
            });
        }
    }
}
