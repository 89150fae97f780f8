/*
 * Shows one native ad in a small card inside this FrameLayout, or hides itself when ads are
 * purchased or disabled. Construction runs initView, which inflates the outer layout, reads
 * optional styling attributes and requests an ad at once. The AdLoader hands each ad to
 * populateAd, which inflates the preview card, fills it through populateAdView and swaps it into
 * adContainer. The nativeAd field holds the one live ad, which is destroyed when a newer ad
 * arrives or on detach. adLoaded lets a reattached view fetch a fresh ad.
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

public class MyPreviewSmallNativeView extends FrameLayout {

    public static final String TAG = "MyPreviewSmallNativeView";

    /**
     * Set true on the first delivered ad and never reset, so it outlives the nativeAd it came
     * with.
     */
    public boolean adLoaded = false;

    public NativeAd nativeAd;
    public int buttonTextColor = Color.WHITE;
    public Drawable buttonBackground;
    /**
     * Stays null when initView returns early.
     */
    public FrameLayout adContainer;

    /**
     * Zero means no tint, and populateAdView then leaves the rating bar's colors alone.
     */
    public int ratingTintColor;

    public MyPreviewSmallNativeView(Context context) {
        super(context);
        initView(null);
    }

    public MyPreviewSmallNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public MyPreviewSmallNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * AdLoader callback; destroying the earlier ad first keeps a single live ad per view.
     */
    private void populateAd(NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        adLoaded = true;
        this.nativeAd = nativeAd;

        if (adContainer != null) {
            // Inflated with adContainer for layout params but not attached, so it is added only
            // once filled.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext())
                    .inflate(R.layout.amd_preview_small_template_view, adContainer, false);
            if (adView != null) {
                // If populateAdView throws, the exception is printed and the container is left
                // empty.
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
        // After a detach, nativeAd is null while adLoaded stays true, so a view that once showed
        // an ad reloads on return; a view whose first request is still pending is left alone.
        if (adLoaded && nativeAd == null && adContainer != null) {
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
     * For example, store "S" with advertiser null or "" gives true, while any non-empty advertiser
     * gives false.
     */
    public final boolean isStoreOnly(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();

        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }
    public final void initView(AttributeSet attrs) {
        // Skips inflation and loading entirely, leaving adContainer null.
        if (AdsConstant.isPurchased || !AdsUtils.isAdEnabled(getContext())) {
            setVisibility(GONE);
            return;
        }

        View.inflate(getContext(), R.layout.amd_layout_my_preview_native, this);
        adContainer = findViewById(R.id.adsContent);

        if (attrs != null && getContext() != null) {
            try {
                // Indices 0, 1 and 2 are the button background, button text color (default white)
                // and rating tint (default 0); on any failure the stack trace is printed and the
                // field defaults stay.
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


    public final void loadAd2() {
        // Success goes to populateAd, while failure hides this whole view with no retry here.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_PREVIEW_NATIVE_AD_UNIT_ID");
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

        // The store is shown when it is the only name, otherwise the advertiser if present,
        // otherwise empty text with no asset registered; store "S" with advertiser "A" shows "A".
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
        // This is always applied. Without attrs, buttonTextColor keeps its field default of white.
        ctaView.setTextColor(buttonTextColor);
        // The rating bar replaces the secondary text when a star rating is available.
        if (starRating != null && starRating > 0) {
            secondaryView.setVisibility(GONE);
            mRatingBar.setVisibility(VISIBLE);
            mRatingBar.setRating(starRating.floatValue());
            adView.setStarRatingView(mRatingBar);
            if(ratingTintColor != 0) {
                ColorStateList tintList = ColorStateList.valueOf(ratingTintColor);
                mRatingBar.setProgressTintList(tintList);
                mRatingBar.setSecondaryProgressTintList(tintList);
            }
        } else {
            // Reached for a null or non-positive rating, so 0.0 lands here while 4.5 shows the
            // bar.
            secondaryView.setText(store);
            secondaryView.setVisibility(VISIBLE);
            mRatingBar.setVisibility(GONE);
        }
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(GONE);
        }

        // Bound last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public final void requestAd() {
        loadAd2();
    }

    public void reload() {
        if (AdsConstant.isPurchased) {
            setVisibility(GONE);
            return;
        }

        try {
            // Clears the old card and undoes a GONE left by a failed load. If adContainer is null,
            // the NullPointerException is caught and printed, so visibility and the request are
            // skipped.
            adContainer.removeAllViews();
            setVisibility(VISIBLE);
            requestAd();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
