/*
 * Shows one native ad inside a NativeAdLayout by trying a Facebook native ad first and then three
 * AdMob native ad units in turn. init inflates the container and starts the Facebook load. Each
 * failure callback starts the next source, and failure of the third AdMob unit hides the view. A
 * Facebook ad is rendered by inflateFacebookAd, and an AdMob ad by bindNativeAdViews inside a
 * freshly inflated NativeAdView. Each success clears the layout first, so one ad is shown at a
 * time. reloadAd restarts the chain from Facebook after an AdMob ad has loaded.
 */
package com.tormezo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class MyNativeView extends FrameLayout {
    private static final String TAG = MyNativeView.class.getSimpleName();
    /**
     * The view inflated from facebook_native_ad for the current Facebook ad; it is the container
     * the ad registers for interaction.
     */
    private LinearLayout adContentView;
    /**
     * Parent of every rendered ad. It is null when init returned early, which is why the AdMob
     * callbacks check it and reloadAd catches NullPointerException.
     */
    private NativeAdLayout adLayout;
    /**
     * The current Facebook ad. It is replaced on every loadFacebookAd call, and onAdLoaded
     * compares callbacks against it.
     */
    private com.facebook.ads.NativeAd facebookNativeAd;
    /**
     * The last AdMob ad shown. It is destroyed before a newer one replaces it, so one AdMob ad
     * stays live.
     */
    public com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    /**
     * Set true only by the AdMob load callbacks and never reset in this class, so reloadAd has an
     * effect only after some AdMob unit has loaded.
     */
    private boolean adLoaded = false;

    public MyNativeView(Context context) {
        super(context);

        init(null);
    }

    public MyNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public MyNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * Renders a loaded Facebook ad into a new facebook_native_ad view appended to adLayout.
     * unregisterView first detaches the ad from any view it was registered with, so it can be
     * registered again. The AdOptionsView goes in at index 0 after its container is cleared, which
     * leaves exactly one. The call-to-action button keeps its space but turns INVISIBLE when the
     * ad has none. Only the title and the button are passed as clickable views. Any exception is
     * printed, and whatever was already added stays.
     */
    private void inflateFacebookAd(com.facebook.ads.NativeAd nativeAd) {
        try {
            nativeAd.unregisterView();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            adContentView = (LinearLayout) inflater.inflate(R.layout.facebook_native_ad, adLayout, false);
            adLayout.addView(adContentView);

            // Add the AdOptionsView
            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, adLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            MediaView nativeAdIcon = adContentView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adContentView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adContentView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adContentView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adContentView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adContentView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adContentView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            // Register the Title and CTA button to listen for clicks.
            nativeAd.registerViewForInteraction(adContentView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the view when ads are disabled or the network is down. Otherwise it inflates the
     * container layout and starts the chain.
     */
    private void init(AttributeSet set) {
        if (AdsConfig.adsDisabled) {
            setVisibility(GONE);

            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            setVisibility(GONE);

            return;
        }

        inflate(getContext(), R.layout.my_native_view, this);

        this.adLayout = (NativeAdLayout) this.findViewById(R.id.ad_container);

        this.loadAd2();
    }

    /**
     * Entry point of the load chain, used by both init and reloadAd; the chain always starts at
     * the Facebook source.
     */
    private void loadAd2() {
        this.loadFacebookAd();
    }

    /**
     * First AdMob unit. On success the callback destroys the previous AdMob ad, marks the view
     * loaded and stores the new ad. When adLayout exists, it then inflates admob_native_ad, clears
     * the layout, binds the ad and adds it. Video starts muted. A load failure moves on to the
     * second unit. The three AdMob methods differ only in the unit and in what a failure does.
     */
    private void loadAdmobOne() {
        AdLoader.Builder builder;

        builder = new AdLoader.Builder(getContext(), "YOUR_ADMOB_NATIVE_ID_1");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                // The destroy must come before the field is overwritten, or the old ad would no
                // longer be reachable to release.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }

                setAdLoaded(MyNativeView.this, true);
                admobNativeAd = nativeAd;
                if (MyNativeView.getAdLayout(MyNativeView.this) != null) {
                    // adLayout is passed as parent only for layout parameters; attachToRoot is
                    // false, so the view is added explicitly after binding.
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.admob_native_ad, getAdLayout(MyNativeView.this), false);

                    if (adView != null) {
                        getAdLayout(MyNativeView.this).removeAllViews();

                        // A binding error is printed and the view is not added, which leaves the
                        // layout empty because it was cleared above.
                        try {
                            MyNativeView.populateAdmobView(MyNativeView.this, nativeAd, adView);
                            MyNativeView.getAdLayout(MyNativeView.this).addView(adView);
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
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                MyNativeView.advanceToAdmobTwo(MyNativeView.this);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Second AdMob unit, loaded only after the first fails. Success is handled the same way, and a
     * failure moves on to the third unit.
     */
    private void loadAdmobTwo() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_ADMOB_NATIVE_ID_2");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }

                setAdLoaded(MyNativeView.this, true);
                admobNativeAd = nativeAd;
                if (MyNativeView.getAdLayout(MyNativeView.this) != null) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.admob_native_ad, getAdLayout(MyNativeView.this), false);

                    if (adView != null) {
                        getAdLayout(MyNativeView.this).removeAllViews();

                        try {
                            MyNativeView.populateAdmobView(MyNativeView.this, nativeAd, adView);
                            MyNativeView.getAdLayout(MyNativeView.this).addView(adView);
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
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                MyNativeView.advanceToAdmobThree(MyNativeView.this);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Third and last AdMob unit; its failure ends the chain by hiding the whole view.
     */
    private void loadAdmobThree() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_ADMOB_NATIVE_ID_3");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }

                setAdLoaded(MyNativeView.this, true);
                admobNativeAd = nativeAd;

                if (MyNativeView.getAdLayout(MyNativeView.this) != null) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.admob_native_ad, getAdLayout(MyNativeView.this), false);

                    if (adView != null) {
                        getAdLayout(MyNativeView.this).removeAllViews();

                        try {
                            MyNativeView.populateAdmobView(MyNativeView.this, nativeAd, adView);
                            MyNativeView.getAdLayout(MyNativeView.this).addView(adView);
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
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                setVisibility(GONE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts the chain with a Facebook native ad. Any previous instance is destroyed first, so one
     * Facebook ad stays live. An error falls back to the first AdMob unit. On success the layout
     * is cleared and the ad is rendered through inflateFacebookAd.
     */
    private void loadFacebookAd() {
        if (this.facebookNativeAd != null) {
            this.facebookNativeAd.destroy();
        }
        this.facebookNativeAd = new com.facebook.ads.NativeAd(this.getContext(), "");
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(getLogTag(), "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Native ad failed to load
                Log.e(getLogTag(), "Native ad failed to load: " + adError.getErrorMessage());
                loadAdmobOneFallback(MyNativeView.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Read through the accessor, so the comparison uses the field's value when the
                // callback runs, not when the listener was created.
                com.facebook.ads.NativeAd loadedAd = getFacebookNativeAd(MyNativeView.this);
                // Binds only if the callback is for the current instance. A result from an ad
                // replaced by a later load is ignored.
                if (loadedAd != null && loadedAd == ad) {
                    // Removes any earlier ad, Facebook or AdMob, because inflateFacebookAd only
                    // appends.
                    getAdLayout(MyNativeView.this).removeAllViews();
                    bindFacebookAd(MyNativeView.this, getFacebookNativeAd(MyNativeView.this));
                } else if (loadedAd == null) {
                    loadAdmobOneFallback(MyNativeView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        this.facebookNativeAd.loadAd(this.facebookNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Static bridges that the anonymous listeners call to reach private members of the given view.
     */
    public static void loadAdmobOneFallback(MyNativeView adView) {
        adView.loadAdmobOne();
    }

    /**
     * Stores the flag on the given view and returns the same value it was given.
     */
    public static boolean setAdLoaded(MyNativeView adView, boolean adLoaded) {
        adView.adLoaded = adLoaded;

        return adLoaded;
    }

    public static void populateAdmobView(MyNativeView adView, com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView nativeAdView) {
        adView.bindNativeAdViews(nativeAd, nativeAdView);
    }

    public static void advanceToAdmobTwo(MyNativeView adView) {
        adView.loadAdmobTwo();
    }

    public static void advanceToAdmobThree(MyNativeView adView) {
        adView.loadAdmobThree();
    }

    public static com.facebook.ads.NativeAd getFacebookNativeAd(MyNativeView adView) {
        return adView.facebookNativeAd;
    }

    public static void bindFacebookAd(MyNativeView adView, com.facebook.ads.NativeAd nativeAd) {
        adView.inflateFacebookAd(nativeAd);
    }

    /**
     * Returns null when the view's init returned early.
     */
    public static NativeAdLayout getAdLayout(MyNativeView adView) {
        return adView.adLayout;
    }

    /**
     * Assigns each asset view from admob_native_ad to the NativeAdView, then fills it from the ad.
     * An asset the ad lacks is hidden: INVISIBLE keeps its space, while a missing icon uses GONE.
     * Asset views that are null are skipped. Failures in the media, asset-assignment and headline
     * steps are printed, and the remaining steps still run.
     */
    private void bindNativeAdViews(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView nativeAdView) {
        // Set media view.
        com.google.android.gms.ads.nativead.MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);

        try {
            nativeAdView.setMediaView(mediaView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set other ad assets.
        try {
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nativeAdView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                nativeAdView.getBodyView().setVisibility(INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(VISIBLE);
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        if (nativeAdView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(INVISIBLE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        if (nativeAdView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(VISIBLE);
            }
        }

        if (nativeAdView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (nativeAdView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(INVISIBLE);
            } else {
                nativeAdView.getStoreView().setVisibility(VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (nativeAdView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView())
                        .setRating((nativeAd.getStarRating().floatValue()));
                nativeAdView.getStarRatingView().setVisibility(VISIBLE);
            }
        }

        if (nativeAdView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(INVISIBLE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(VISIBLE);
            }
        }

        // Runs last, after every asset view is assigned and filled, so the SDK ties clicks and
        // impressions to the finished view.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Restarts the chain from Facebook, but only once an AdMob ad has loaded; with ads disabled it
     * just hides the view. The layout is cleared and the view made visible again, which undoes a
     * GONE set by an earlier failed chain. A NullPointerException, as when adLayout is null
     * because init returned early, is printed and the reload is skipped.
     */
    public void reloadAd() {
        if (AdsConfig.adsDisabled) {
            setVisibility(GONE);

            return;
        }

        if (this.adLoaded) {
            try {
                this.adLayout.removeAllViews();
                setVisibility(View.VISIBLE);
                this.loadAd2();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
