/*
 * Keeps one shared rewarded ad: loadRewardedAd requests it through Google Mobile Ads and stores
 * it, and show plays it when isReady and reports an earned reward to a completion listener. The
 * stored ad is cleared when it is dismissed, fails to show or fails to load. A failed show also
 * starts a new load, while a dismissal only records the time through AdsManager. Callers reach the
 * single instance through getInstance and must load before calling show, since show does nothing
 * when no ad is held.
 */
package com.tormezo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import annotation.NonNullParam;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardAdsUtil {

    /**
     * Milliseconds that runWithDelay keeps the loading dialog up; 0 makes it run the callback
     * immediately.
     */
    private long retryDelayMillis = 2000;

    /**
     * Non-null only between a successful load and the ad's dismissal, failure to show or a failed
     * load; isReady reads it.
     */
    private RewardedAd rewardedAd;

    private static RewardAdsUtil instance;
    private static final String TAG = "RewardAdsUtil";
    /**
     * The listener from the latest show call; the reward callback itself uses the listener passed
     * to that same call.
     */
    private RewardCompletionListener listener;

    public interface RewardCompletionListener {
        void onRewardedVideoCompleted();
    }

    public enum LoadState {
        NONE,
        LOADING,
        LOADED,
        LOAD_FAILED
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RewardAdsUtil getInstance() {
        if (instance == null) {
            instance = new RewardAdsUtil();
        }
        return instance;
    }

    /**
     * Ignores the reward item's details and does nothing when no listener was given.
     */
    private static void notifyRewardCompleted(RewardCompletionListener listener, RewardItem rewardItem) {
        if (listener != null)
            listener.onRewardedVideoCompleted();
    }

    /**
     * Shows a dialog for the delay and then runs the callback. If the dialog cannot be shown, the
     * callback runs at once; otherwise a Handler on the calling thread's looper dismisses the
     * dialog after retryDelayMillis and runs the callback even if dismissing throws.
     */
    private void runWithDelay(Context context, final AdsManager.OnFinishListener callback) {
        if (retryDelayMillis == 0) {
            callback.onFinish();
        } else {

            // Show a loading dialog for the delay, then hide it and continue
            final AdLoadingDialog handler = new AdLoadingDialog(context);
            try {
                handler.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFinish();
                return;
            }
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.dismissDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onFinish();
                        }
                    },
                    retryDelayMillis);
        }
    }

    public boolean isReady() {
        // False while ads are disabled, even if an ad is held.
        return !AdsConfig.adsDisabled && rewardedAd != null;
    }

    public void loadIfNeeded(Context mContext, boolean load) {
        // When load is false, nothing is requested.
        if (!load) return;
        loadRewardedAd(mContext);
    }

    public void loadRewardedAd(Context mContext) {
        // Each call starts a new request, and a success replaces any ad already held.
        RewardedAd.load(mContext, "", new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNullParam RewardedAd rAd) {
                        rewardedAd = rAd;
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        rewardedAd = null;
                                        // Records when the ad closed, for AdsManager. No new ad is
                                        // requested here, so loadRewardedAd must run again before
                                        // the next show.
                                        AdsManager.getInstance().setLastAdShownTime(System.currentTimeMillis());
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNullParam AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "RewardedAd failed to show fullscreen content." + adError);
                                        rewardedAd = null;
                                        // Retries by loading again with the context captured from
                                        // the original load call.
                                        loadRewardedAd(mContext);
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
                    public void onAdFailedToLoad(@NonNullParam LoadAdError loadAdError) {
                        // Handle the error.
                        rewardedAd = null;
                    }
                });
    }

    /**
     * When no ad is ready, the call returns without effect and the listener is never called. The
     * listener runs only when a reward is earned, not when the ad is dismissed.
     */
    public void show(Activity activity, final RewardCompletionListener completionListener) {
        listener = completionListener;
        if (isReady()) {
            rewardedAd.show(activity, rewardItem -> notifyRewardCompleted(completionListener, rewardItem));
        }
    }
}
