// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), the members the app calls: no network, a native ad with plain text assets and no images.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public final class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final String adUnitId;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    /** Not an app-store ad: no store. */
    public String getStore() {
        return null;
    }

    /** No rating: null, as for an ad without one. */
    public Double getStarRating() {
        return null;
    }

    /** No images here. */
    public Image getIcon() {
        return null;
    }

    public void destroy() {}
}
