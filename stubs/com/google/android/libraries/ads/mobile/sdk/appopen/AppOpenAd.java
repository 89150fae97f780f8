// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): an app-open ad; show() reports shown, impression and dismissed on the main looper; a show is logged (tag "Ads"), as a device would show it.
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

public final class AppOpenAd implements Ad {
    private final String adUnitId;
    private AppOpenAdEventCallback adEventCallback;
    private boolean shown;

    AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventCallback(AppOpenAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppOpenAdEventCallback callback = adEventCallback;
            if (callback == null) callback = new AppOpenAdEventCallback() {};
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(
                        new FullScreenContentError(1, "The ad of " + adUnitId + " has already been shown."));
                return;
            }
            shown = true;
            Log.i("Ads", "app-open ad " + adUnitId + " shown over " + activity.getClass().getSimpleName());
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }

    @Override
    public void destroy() {
        adEventCallback = null;
    }
}
