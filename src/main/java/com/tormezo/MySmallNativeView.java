/*
 * Shows a small native ad inside a frame view, loading it through the Google Mobile Ads AdLoader
 * with a three-step fallback. The primary ad unit is requested first, a load failure requests the
 * secondary, a secondary failure requests the tertiary, and a tertiary failure hides the view.
 * Each successful load destroys any previously held ad, inflates a fresh ad layout, fills it in
 * populateAdView and swaps it into the container. The loaded ad is destroyed on detach, and
 * because adLoaded stays true once set, reattaching the view reloads through refreshAd. When ads
 * are disabled or no network is available at construction, the view hides itself and requests
 * nothing.
 */
package com.tormezo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import annotation.NonNullParam;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class MySmallNativeView extends FrameLayout {

    private static final String TAG = MySmallNativeView.class.getSimpleName();

    /**
     * Set on the first successful load from any ad unit and never cleared in this class; refreshAd
     * and onAttachedToWindow only reload when it is true.
     */
    private boolean adLoaded = false;

    /**
     * Receives each inflated ad view; it stays null when init returns early, which the load
     * callbacks check before inflating anything.
     */
    private NativeAdLayout adContainer;
    private LinearLayout adContainerLayout;
    private com.facebook.ads.NativeAd facebookNativeAd;

    /**
     * The ad currently bound to the view; any ad it replaces is destroyed first, and it is
     * destroyed and set to null on detach.
     */
    public com.google.android.gms.ads.nativead.NativeAd loadedNativeAd;

    public MySmallNativeView(Context context) {
        super(context);

        init(null);
    }

    public MySmallNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public MySmallNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * True only when the store name is non-empty and the advertiser is null or empty. For example,
     * store "X" with no advertiser gives true, while any non-empty advertiser gives false whatever
     * the store holds.
     */
    private boolean hasStoreOnly(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    private void init(AttributeSet attrs) {
        // Checked once at construction: if ads are off or the device is offline, the view is
        // hidden and nothing is inflated, so adContainer stays null and no request is made.
        if (AdsConfig.adsDisabled || !NetworkUtils.isNetworkAvailable(getContext())) {
            setVisibility(GONE);
            return;
        }
        // The container layout must be inflated into this view before the ad layout inside it can
        // be found.
        inflate(getContext(), AppResources.LayoutRes.small_native_container, this);
        adContainer = findViewById(AppResources.IdRes.native_ad_layout);
        requestNativeAd();

    }

    private void requestNativeAd() {
        loadPrimaryAd();
    }

    /**
     * First step of the fallback chain; each step registers a success listener that renders the ad
     * and a failure listener that starts the next step.
     */
    private void loadPrimaryAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID_1");
        builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNullParam com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                // The previous ad is destroyed before the new one is stored, so only one ad is
                // held at a time, including after a refresh.
                if (loadedNativeAd != null) {
                    loadedNativeAd.destroy();
                }
                adLoaded = true;
                loadedNativeAd = nativeAd;
                if (adContainer != null) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(AppResources.LayoutRes.small_native_ad, adContainer, false);
                    if (adView != null) {
                        // The container is emptied before populating, so if populateAdView throws,
                        // the container stays empty and the exception is only printed.
                        adContainer.removeAllViews();
                        try {
                            populateAdView(nativeAd, adView);
                            adContainer.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Video assets in the ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNullParam LoadAdError loadAdError) {
                // Fall back to the next ad unit
                loadSecondaryAd();
            }

        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Renders exactly as the primary step but with a second ad unit; it runs only after the
     * primary load fails.
     */
    private void loadSecondaryAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID_2");

        builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNullParam com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                if (loadedNativeAd != null) {
                    loadedNativeAd.destroy();
                }

                adLoaded = true;
                loadedNativeAd = nativeAd;

                if (adContainer != null) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(AppResources.LayoutRes.small_native_ad, adContainer, false);

                    if (adView != null) {
                        adContainer.removeAllViews();
                        try {
                            populateAdView(nativeAd, adView);
                            adContainer.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNullParam LoadAdError loadAdError) {
                // Fall back to the last ad unit
                loadTertiaryAd();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Last step of the chain: a load failure here hides the whole view instead of trying another
     * unit.
     */
    private void loadTertiaryAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID_3");

        builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNullParam com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                if (loadedNativeAd != null) {
                    loadedNativeAd.destroy();
                }
                adLoaded = true;
                loadedNativeAd = nativeAd;
                if (adContainer != null) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(AppResources.LayoutRes.small_native_ad, adContainer, false);
                    if (adView != null) {
                        adContainer.removeAllViews();
                        try {
                            populateAdView(nativeAd, adView);
                            adContainer.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNullParam LoadAdError loadAdError) {
                // The view stays GONE until refreshAd makes it visible again, which happens only
                // if an ad has loaded before.
                setVisibility(GONE);
            }

        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The ad is released on detach, so a reattached view loads a new one.
        if (adLoaded && loadedNativeAd == null) {
            refreshAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the ad when the view leaves the window; adLoaded stays true, so
        // onAttachedToWindow knows to request a replacement.
        super.onDetachedFromWindow();
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
            loadedNativeAd = null;
        }
    }

    /**
     * Reloads from the primary ad unit, but only after some ad has loaded before; with ads
     * disabled it hides the view instead. The container is cleared and the view made visible
     * before the request, so the old ad disappears while the new one loads.
     */
    public void refreshAd() {
        if (AdsConfig.adsDisabled) {
            setVisibility(GONE);
            return;
        }

        if (adLoaded) {
            try {
                adContainer.removeAllViews();
                setVisibility(VISIBLE);
                requestNativeAd();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void populateAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                NativeAdView unifiedNativeAdView) {

        TextView mediaListTitleTv = unifiedNativeAdView.findViewById(AppResources.IdRes.ad_headline);
        TextView storeOrAdvertiserTv = unifiedNativeAdView.findViewById(AppResources.IdRes.ad_store_advertiser);
        // The rating bar only displays a value here, so it is disabled and ignores touches.
        RatingBar ratingBar = (AppCompatRatingBar) unifiedNativeAdView.findViewById(AppResources.IdRes.ad_rating);
        ratingBar.setEnabled(false);
        Button adCallToAction = (AppCompatButton) unifiedNativeAdView.findViewById(AppResources.IdRes.ad_call_to_action);
        ImageView mediaListIconIv = unifiedNativeAdView.findViewById(AppResources.IdRes.ad_icon);

        ConstraintLayout layout = unifiedNativeAdView.findViewById(AppResources.IdRes.ad_root);

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String callToAction = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        // Registers the headline and call-to-action views with the ad view so clicks on them count
        // for the ad.
        unifiedNativeAdView.setCallToActionView(adCallToAction);
        unifiedNativeAdView.setHeadlineView(mediaListTitleTv);
        unifiedNativeAdView.setVisibility(View.VISIBLE);

        String storeOrAdvertiser = "";

        // Picks the secondary text line: the store when only a store is present, otherwise the
        // advertiser if present, otherwise an empty string. The matching asset view is registered
        // only in the first two cases.
        if (hasStoreOnly(nativeAd)) {
            unifiedNativeAdView.setStoreView(storeOrAdvertiserTv);
            storeOrAdvertiser = store;
        } else if (!TextUtils.isEmpty(advertiser)) {
            storeOrAdvertiser = advertiser;
            unifiedNativeAdView.setAdvertiserView(storeOrAdvertiserTv);
        } else {
            storeOrAdvertiser = "";
        }

        mediaListTitleTv.setText(headline);
        adCallToAction.setText(callToAction);


        // A positive star rating takes the place of the store/advertiser text. For example, 4.5
        // shows the rating bar at 4.5 and hides the text, while null or 0 shows the text and hides
        // the bar.
        if (starRating != null && starRating > 0) {
            storeOrAdvertiserTv.setVisibility(GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setRating(starRating.floatValue());
            unifiedNativeAdView.setStarRatingView(ratingBar);
        } else {
            storeOrAdvertiserTv.setText(storeOrAdvertiser);
            storeOrAdvertiserTv.setVisibility(VISIBLE);
            ratingBar.setVisibility(GONE);
        }


        if (icon != null) {
            mediaListIconIv.setVisibility(VISIBLE);
            mediaListIconIv.setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.setIconView(mediaListIconIv);
        } else {
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout when the ad
            // has no icon.
            mediaListIconIv.setVisibility(View.INVISIBLE);
        }
        // Bound last, after every asset view has been registered on the ad view.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }
}
