// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): a banner request (size and extras matter to no server here).
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.os.Bundle;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public final class BannerAdRequest extends AdRequest {
    private BannerAdRequest(String adUnitId) {
        super(adUnitId);
    }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId, AdSize adSize) {
            this.adUnitId = adUnitId;
        }

        public Builder setGoogleExtrasBundle(Bundle extras) {
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(adUnitId);
        }
    }
}
