package com.lanbenix.tormezo;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Resolves ad unit ids. Test mode overrides every resource lookup, and any lookup failure returns
 * an empty string instead of throwing, so callers must treat "" as "no unit".
 */
public class AdsConstant {
    public enum  InterstitialId {
        FULL_ADMOB, FULL_ADMOB_SPLASH
    }

    public enum  BannerId {
        BANNER_ADMOB, COLLAPSIBLE_BANNER_ADMOB
    }

    public enum  NativeId {
        NATIVE_ADMOB, NATIVE_EXIT, SMALL_NATIVE_ADMOB
    }

    public enum OpenId {
        OPEN_ADMOB
    }

    public static final String DEFAULT_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    public static final String DEFAULT_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/9214589741";


    public static final String DEFAULT_NATIVE_AD_UNIT = "ca-app-pub-3940256099942544/2247696110";


    public static final String DEFAULT_REWARDED_AD_UNIT = "ca-app-pub-3940256099942544/5224354917";

    public static final String DEFAULT_OPEN_AD_UNIT = "ca-app-pub-3940256099942544/9257395921";

    public static final List<String> TEST_DEVICE_IDS = Arrays.asList("221EF4D3C1080F175E5F95DAF852B33D", "16D29BC28BEF0AD9C620F97C2E5E24B9", "CD49FC5956535D32177DF03EB47D36F6", "1FECADE4AEF900736C9BAD9FB36E57AD");

    /**
     * The paid flag: set for a paid user, it turns every ad off. RewardAdsUtil.isRewardedAdReady
     * reads it too, so setting it hides an already loaded rewarded ad without discarding it.
     */
    public static boolean isPurchased = false;


    @NonNull
    public static String getInterstitialAdUnitId(Context context, InterstitialId adsId) {
        // Checked before the lookup, so in test mode the default unit is returned even when the
        // context or resources are unusable.
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_INTERSTITIAL_AD_UNIT;
        }
        try {
            switch (adsId) {
                case FULL_ADMOB:
                    return context.getString(AdResources.AdResourceIds.interstitialAdUnit);
                case FULL_ADMOB_SPLASH:
                    return context.getString(AdResources.AdResourceIds.splashInterstitialAdUnit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getBannerAdUnitId(Context context, BannerId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_BANNER_AD_UNIT;
        }
        try {
            switch (adsId) {
                case BANNER_ADMOB:
                    return context.getString(AdResources.AdResourceIds.bannerAdUnit);
                case COLLAPSIBLE_BANNER_ADMOB:
                    return context.getString(AdResources.AdResourceIds.collapsibleBannerAdUnit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getNativeAdUnitId(Context context, NativeId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_NATIVE_AD_UNIT;
        }

        try {
            switch (adsId) {
                case NATIVE_ADMOB:
                    return context.getString(AdResources.AdResourceIds.nativeAdUnit);
                case NATIVE_EXIT:
                    return context.getString(AdResources.AdResourceIds.exitNativeAdUnit);
                case SMALL_NATIVE_ADMOB:
                    String s = context.getString(AdResources.AdResourceIds.smallNativeAdUnit);
                    // Fall back to the regular native unit when no small one is configured
                    if (s.isEmpty()) {
                        // If this second lookup throws, the catch below still returns "".
                        return context.getString(AdResources.AdResourceIds.nativeAdUnit);
                    }
                    return s;
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getOpenAdUnitId(Context context, OpenId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_OPEN_AD_UNIT;
        }
        try {
            switch (adsId) {
                case OPEN_ADMOB:
                    return context.getString(AdResources.AdResourceIds.openAdUnit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }

    }

    @NonNull
    public static String getRewardedAdUnitId(Context context) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_REWARDED_AD_UNIT;
        }
        try {
            return context.getString(AdResources.AdResourceIds.rewardedAdUnit);
        } catch (Exception e) {
            return "";
        }
    }

}
