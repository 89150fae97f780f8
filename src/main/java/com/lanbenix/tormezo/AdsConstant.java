/*
 * Supplies the AdMob ids the app loads ads with, one per ad slot, and checks the id format. Each
 * ad unit getter first asks AdsNetworkHelper whether test mode is on and, if so, returns a fixed
 * default unit. Otherwise it goes through resolve, which prefers a remote override from
 * AdIdOverrides and falls back to the string resource built into the app. Any exception on the way
 * yields an empty string, so callers get "" instead of an exception and must treat it as no id.
 * isPurchased and isTestAds are shared static flags, and RewardAdsUtil reads isPurchased.
 */
package com.lanbenix.tormezo;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanbenix.fluidwallpaper.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class AdsConstant {
    /**
     * Picks between the two interstitial slots in getInterstitialId; each constant maps to its own
     * AdSlot and string resource.
     */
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

    /**
     * Returned by getInterstitialId instead of any configured unit whenever AdsNetworkHelper
     * reports test mode; the other DEFAULT_ constants do the same for their ad types.
     */
    public static final String DEFAULT_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    public static final String DEFAULT_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/9214589741";


    public static final String DEFAULT_NATIVE_AD_UNIT = "ca-app-pub-3940256099942544/2247696110";


    public static final String DEFAULT_REWARDED_AD_UNIT = "ca-app-pub-3940256099942544/5224354917";

    public static final String DEFAULT_OPEN_AD_UNIT = "ca-app-pub-3940256099942544/9257395921";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> TEST_DEVICE_IDS = Arrays.asList("227C2BA835ED5E858782816459EB2E4A", "1676308DFFB0341AE1C686E21A8348F1", "CD1B7E1714C2C759E5D232B39DA9430D", "1F0ACBC3C67C0A2CFC6FC018F6F1D3A0");

    /**
     * The paid flag: set for a paid user, it turns every ad off. RewardAdsUtil.isRewardedAdReady
     * reads it too, so setting it hides an already loaded rewarded ad without discarding it.
     */
    public static boolean isPurchased = false;

    /** Test ads are served (debug builds); set by prepare. The app-open ad is not shown then. */
    public static boolean isTestAds = false;

    /**
     * Both patterns are anchored and compiled once when the class loads. For example,
     * "ca-app-pub-", then 16 digits, "~" and 10 digits passes APP_ID_VALIDATOR. The same id with
     * "/" in place of "~" passes only AD_UNIT_VALIDATOR.
     */
    private static final IdValidator APP_ID_VALIDATOR = new IdValidator("^ca-app-pub-\\d{16}~\\d{10}$");
    private static final IdValidator AD_UNIT_VALIDATOR = new IdValidator("^ca-app-pub-\\d{16}/\\d{10}$");

    /** Checks an AdMob app id (ca-app-pub-<16 digits>~<10 digits>) or ad unit id (.../<10 digits>). */
    public static final class IdValidator {
        private final Pattern pattern;

        IdValidator(String regex) {
            pattern = Pattern.compile(regex);
        }

        public boolean matches(String value) {
            // Matches the whole string; a null value throws NullPointerException from
            // Pattern.matcher, which is why isValid checks for null first.
            return pattern.matcher(value).matches();
        }

        /** A usable id: present and of the right form. */
        public boolean isValid(String value) {
            return value != null && matches(value);
        }
    }

    /**
     * Returns the same validator on every call; Pattern is immutable and matches builds a new
     * Matcher each time, so callers can share it.
     */
    public static IdValidator appIdValidator() {
        return APP_ID_VALIDATOR;
    }

    public static IdValidator adUnitValidator() {
        return AD_UNIT_VALIDATOR;
    }

    /** Reads the build's test mode before the ids are read. */
    public static void prepare(Context context) {
        // The id getters below call isTestMode themselves on each call rather than reading
        // isTestAds, so prepare does not change which ids they return.
        isTestAds = AdsNetworkHelper.Companion.isTestMode();
    }

    /** The AdMob app id: a remote override, else the string tormezo_admob_app_id; "" if missing. */
    @NonNull
    public static String getAdMobAppId(Context context) {
        // Unlike the ad unit getters, this does not switch to a default in test mode; a missing
        // resource or any other exception gives "".
        try {
            return resolve(context, AdSlot.APP_ID, R.string.tormezo_admob_app_id);
        } catch (Exception e) {
            return "";
        }
    }

    /** The id now used for a slot. */
    @NonNull
    public static String getAdId(Context context, AdSlot slot) {
        // REWARDED and any slot not listed here fall to the default branch and get the rewarded
        // unit.
        switch (slot) {
            case APP_ID:
                return getAdMobAppId(context);
            case INTERSTITIAL:
                return getInterstitialId(context, InterstitialId.FULL_ADMOB);
            case SPLASH_INTERSTITIAL:
                return getInterstitialId(context, InterstitialId.FULL_ADMOB_SPLASH);
            case BANNER:
                return getBannerId(context, BannerId.BANNER_ADMOB);
            case COLLAPSIBLE_BANNER:
                return getBannerId(context, BannerId.COLLAPSIBLE_BANNER_ADMOB);
            case NATIVE:
                return getNativeId(context, NativeId.NATIVE_ADMOB);
            case EXIT_NATIVE:
                return getNativeId(context, NativeId.NATIVE_EXIT);
            case SMALL_NATIVE:
                return getNativeId(context, NativeId.SMALL_NATIVE_ADMOB);
            case OPEN:
                return getOpenId(context, OpenId.OPEN_ADMOB);
            default:
                return getRewardedId(context);
        }
    }

    /** A remote override of the slot (AdIdOverrides), else the baked string. */
    private static String resolve(Context context, AdSlot slot, int resId) {
        // A non-null override wins even when empty, so an override of "" hides the built-in
        // string. For a missing resource, getString throws Resources.NotFoundException, which
        // every caller catches.
        String override = AdIdOverrides.get(slot);
        return override != null ? override : context.getString(resId);
    }


    @NonNull
    public static String getInterstitialId(Context context, InterstitialId adsId) {
        // Test mode is checked before the try, so the default is returned whatever the overrides
        // or resources hold.
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_INTERSTITIAL_AD_UNIT;
        }
        try {
            switch (adsId) {
                case FULL_ADMOB:
                    return resolve(context, AdSlot.INTERSTITIAL, R.string.interstitial_ad_unit);
                case FULL_ADMOB_SPLASH:
                    return resolve(context, AdSlot.SPLASH_INTERSTITIAL, R.string.splash_interstitial_ad_unit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getBannerId(Context context, BannerId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_BANNER_AD_UNIT;
        }
        try {
            switch (adsId) {
                case BANNER_ADMOB:
                    return resolve(context, AdSlot.BANNER, R.string.banner_ad_unit);
                case COLLAPSIBLE_BANNER_ADMOB:
                    return resolve(context, AdSlot.COLLAPSIBLE_BANNER, R.string.collapsible_banner_ad_unit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getNativeId(Context context, NativeId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_NATIVE_AD_UNIT;
        }

        try {
            switch (adsId) {
                case NATIVE_ADMOB:
                    return resolve(context, AdSlot.NATIVE, R.string.native_ad_unit);
                case NATIVE_EXIT:
                    return resolve(context, AdSlot.EXIT_NATIVE, R.string.exit_native_ad_unit);
                case SMALL_NATIVE_ADMOB:
                    // If the small-unit resource is missing, getString throws and the catch
                    // returns "" without reaching the fallback. Only an empty override or an empty
                    // string value leads to the regular native unit.
                    String s = resolve(context, AdSlot.SMALL_NATIVE, R.string.small_native_ad_unit);
                    // Fall back to the regular native unit when no small one is configured
                    if (s.isEmpty()) {
                        return resolve(context, AdSlot.NATIVE, R.string.native_ad_unit);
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
    public static String getOpenId(Context context, OpenId adsId) {
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_OPEN_AD_UNIT;
        }
        try {
            switch (adsId) {
                case OPEN_ADMOB:
                    return resolve(context, AdSlot.OPEN, R.string.open_ad_unit);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }

    }

    @NonNull
    public static String getRewardedId(Context context) {
        // Reached directly and through getAdId for REWARDED or any unlisted slot.
        if (AdsNetworkHelper.Companion.isTestMode()) {
            return DEFAULT_REWARDED_AD_UNIT;
        }
        try {
            return resolve(context, AdSlot.REWARDED, R.string.rewarded_ad_unit);
        } catch (Exception e) {
            return "";
        }
    }

}
