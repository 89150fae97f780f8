// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): preloader events.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface PreloadCallback {
    default void onAdPreloaded(String preloadId, ResponseInfo responseInfo) {}

    default void onAdsExhausted(String preloadId) {}

    default void onAdFailedToPreload(String preloadId, LoadAdError adError) {}
}
