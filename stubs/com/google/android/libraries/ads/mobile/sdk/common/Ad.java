// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): any loaded ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface Ad {
    void destroy();
}
