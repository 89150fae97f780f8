/*
 * Shows one native ad in a small theme card inside this FrameLayout, or hides itself when ads are
 * purchased or disabled. initView runs from every constructor, inflating the outer layout, reading
 * styling attributes and requesting an ad right away. Each delivered ad goes to populateAd, which
 * builds the theme card with populateAdView and places it in adContainer. nativeAd is the one ad
 * kept alive; it is destroyed when replaced or when the view leaves its window. On reattach, a
 * card still sitting in the container without a live ad triggers reload.
 */
package com.lanbenix.fluidwallpaper.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanbenix.tormezo.AdsConstant;
import com.lanbenix.tormezo.AdsUtils;
import com.lanbenix.fluidwallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class MyThemeSmallNativeView extends FrameLayout {

    public static final String TAG = "MyThemeSmallNativeView";

    /**
     * Set to true by populateAd and never cleared; this class never reads it.
     */
    public boolean adLoaded = false;

    public NativeAd nativeAd;
    public int buttonTextColor = Color.WHITE;
    public Drawable buttonBackground;
    /**
     * Null whenever initView hides the view before inflating.
     */
    public FrameLayout adContainer;

    /**
     * Left at 0 unless the attribute supplies a color; 0 disables tinting below.
     */
    public int ratingTintColor;

    public MyThemeSmallNativeView(Context context) {
        super(context);
        initView(null);
    }

    public MyThemeSmallNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public MyThemeSmallNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Destroys the ad being replaced so only one stays alive.
     */
    private void populateAd(NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        adLoaded = true;
        this.nativeAd = nativeAd;

        if (adContainer != null) {
            // Not attached at inflation; it joins adContainer only after populateAdView succeeds.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                    .inflate(R.layout.amd_theme_small_template_view, adContainer, false);
            if (adView != null) {
                // An exception while filling is printed and the container remains empty.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow nulls nativeAd but keeps the old card, so a child with no ad means
        // a detach happened and reload fetches a new one; a view still awaiting its first ad has
        // no child and is skipped.
        if (adContainer != null && nativeAd == null && adContainer.getChildCount() > 0) {
            reload();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Returns true only for a non-empty store with an empty or null advertiser, so store "S" plus
     * advertiser "A" gives false.
     */
    public final boolean isStoreOnly(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();

        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }
    public final void initView(AttributeSet attrs) {
        // Both checks run once at construction; when either hides the view, no layout is inflated
        // and no ad requested.
        if (AdsConstant.isPurchased || !AdsUtils.isAdEnabled(getContext())) {
            setVisibility(GONE);
            return;
        }

        View.inflate(getContext(), R.layout.amd_layout_my_preview_native, this);
        adContainer = findViewById(R.id.adsContent);

        if (attrs != null && getContext() != null) {
            try {
                // Positions 0, 1 and 2 hold button background, button text color and rating tint,
                // with defaults white and 0; any failure is printed and the defaults stay.
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, res.R.styleable.NativeTemplateView);
                buttonBackground = typedArray.getDrawable(0);
                buttonTextColor = typedArray.getColor(1, Color.WHITE);
                ratingTintColor = typedArray.getColor(2, 0);
                typedArray.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        requestAd();
    }


    public final void loadAd3() {
        // A failed load hides the whole view; a success reaches populateAd.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_THEME_NATIVE_AD_UNIT_ID");
        builder.forNativeAd(this::populateAd);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                setVisibility(GONE);
            }


        }).build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.primary);
        TextView secondaryView = adView.findViewById(R.id.secondary);
        RatingBar mRatingBar = adView.findViewById(R.id.rating_bar);
        mRatingBar.setEnabled(false);


        AppCompatButton ctaView = adView.findViewById(R.id.cta);
        ImageView iconView = adView.findViewById(R.id.icon);
        ConstraintLayout adLayout = adView.findViewById(R.id.background);


        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        adView.setCallToActionView(ctaView);
        adView.setHeadlineView(headlineView);

        adView.setVisibility(VISIBLE);

        // With store "S" and no advertiser the store shows; with advertiser "A" the advertiser
        // shows whatever the store; with neither the text is empty and no asset is registered.
        if (isStoreOnly(nativeAd)) {
            adView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            adView.setAdvertiserView(secondaryView);
            store = advertiser;
        } else {
            store = "";
        }
        headlineView.setText(headline);
        ctaView.setText(cta);

        if (buttonBackground != null) ctaView.setBackground(buttonBackground);
        // buttonTextColor stays white when the view was built without attrs.
        ctaView.setTextColor(buttonTextColor);
        // The rating bar replaces the secondary text when a star rating is available.
        if (starRating != null && starRating > 0) {
            secondaryView.setVisibility(GONE);
            mRatingBar.setVisibility(VISIBLE);
            mRatingBar.setRating(starRating.floatValue());
            adView.setStarRatingView(mRatingBar);
            // Zero is the unset value, so the layout's own tint stays; any other color tints both
            // progress layers.
            if(ratingTintColor != 0) {
                ColorStateList tintList = ColorStateList.valueOf(ratingTintColor);
                mRatingBar.setProgressTintList(tintList);
                mRatingBar.setSecondaryProgressTintList(tintList);
            }
        } else {
            secondaryView.setText(store);
            secondaryView.setVisibility(VISIBLE);
            mRatingBar.setVisibility(GONE);
        }
        // The icon view is hidden when the ad carries no icon.
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(GONE);
        }

        // Called after all asset views are registered, binding the ad to this view.
        adView.setNativeAd(nativeAd);
    }

    public final void requestAd() {
        loadAd3();
    }

    public void reload() {
        // Rechecks only the purchase flag, not whether ads are enabled.
        if (AdsConstant.isPurchased) {
            setVisibility(GONE);
            return;
        }

        try {
            // A null adContainer throws here; the catch prints it and skips showing the view and
            // requesting.
            adContainer.removeAllViews();
            setVisibility(VISIBLE);
            requestAd();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
