// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): a paid event's value (never reported here: no ad is paid for).
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdValue {
    private AdValue() {}
}
