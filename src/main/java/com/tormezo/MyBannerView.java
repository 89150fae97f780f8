/*
 * Shows one banner by trying up to four ad sources in a fixed order: a Facebook banner first, then
 * three AdMob banners. init builds every view and attaches every listener, then starts only the
 * Facebook load. Each failure callback starts the next source, and the last failure hides the
 * whole view. Whichever source loads replaces everything in the shared container with its own
 * view. When ads are disabled or there is no network, init hides the view and creates no ad views,
 * so the ad fields stay null.
 */
package com.tormezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class MyBannerView extends ConstraintLayout {
    private FrameLayout adContainer;
    /**
     * Read from the adHeight XML attribute in init; it stays 50 when the attribute is absent.
     */
    private int adHeight = 50;
    private static final String TAG = MyBannerView.class.getSimpleName();
    public com.facebook.ads.AdView facebookAdView;
    public AdView adMobViewOne;
    public AdView adMobViewTwo;
    public AdView adMobViewThree;
    /**
     * Kept as a field because loadFacebookAd passes it in the load config, so it must be assigned
     * before that call.
     */
    public com.facebook.ads.AdListener facebookAdListener;

    public static String getLogTag() {
        return TAG;
    }

    public MyBannerView(Context context) {
        super(context);

        init(null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * A null set means the view was built from code, and the attribute read is skipped.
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

        if (set != null) {
            // A TypedArray must be recycled after use; the finally block does this even if reading
            // the integer throws.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(set, R.styleable.MyBannerView, 0, 0);

            try {
                adHeight = ta.getInteger(R.styleable.MyBannerView_adHeight, 50);
            } finally {
                ta.recycle();
            }
        }

        inflate(getContext(), R.layout.my_banner_view, this);

        this.adContainer = (FrameLayout) this.findViewById(R.id.ad_container);
        this.facebookAdView = new com.facebook.ads.AdView(getContext(), "", AdSize.BANNER_HEIGHT_50);
        adMobViewOne = new AdView(getContext());
        adMobViewOne.setAdSize(getAdSize());
        adMobViewOne.setAdUnitId("YOUR_ADMOB_BANNER_ID_1");
        adMobViewTwo = new AdView(getContext());
        adMobViewTwo.setAdSize(getAdSize());
        adMobViewTwo.setAdUnitId("YOUR_ADMOB_BANNER_ID_2");
        adMobViewThree = new AdView(getContext());
        adMobViewThree.setAdSize(getAdSize());
        adMobViewThree.setAdUnitId("YOUR_ADMOB_BANNER_ID_3");
        facebookAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A Facebook failure moves the chain on to the first AdMob banner.
                retryFirstAd(MyBannerView.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clearing first keeps a single banner in the container, even if an earlier
                // source's view was already added.
                getAdContainer(MyBannerView.this).removeAllViews();
                getAdContainer(MyBannerView.this).addView(facebookAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        adMobViewOne.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                retrySecondAd(MyBannerView.this);
            }

            @Override
            public void onAdLoaded() {
                getAdContainer(MyBannerView.this).removeAllViews();
                getAdContainer(MyBannerView.this).addView(adMobViewOne);
            }
        });

        adMobViewTwo.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                retryThirdAd(MyBannerView.this);
            }

            @Override
            public void onAdLoaded() {
                getAdContainer(MyBannerView.this).removeAllViews();
                getAdContainer(MyBannerView.this).addView(adMobViewTwo);
            }
        });
        adMobViewThree.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // This is the last source in the chain: with nothing left to try, the whole banner
                // view is hidden.
                setVisibility(GONE);
            }

            @Override
            public void onAdLoaded() {
                getAdContainer(MyBannerView.this).removeAllViews();
                getAdContainer(MyBannerView.this).addView(adMobViewThree);
            }
        });

        // Every listener is attached above, so any failure from this point can move down the
        // chain.
        this.loadFacebookAd();
    }

    public MyBannerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void loadFirstAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobViewOne.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units and asks AdMob for an
     * anchored adaptive banner of that width in the current orientation. For example, 1080 pixels
     * at density 2.75 gives 392.7, which is truncated to 392. Any exception falls back to
     * SMART_BANNER.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        try {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            float widthPixels = (float) displayMetrics.widthPixels;
            int adWidth = (int) (widthPixels / density);
            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        } catch (Exception e) {
            e.printStackTrace();
            return com.google.android.gms.ads.AdSize.SMART_BANNER;
        }
    }

    private void loadSecondAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobViewTwo.loadAd(adRequest);
    }

    private void loadThirdAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobViewThree.loadAd(adRequest);
    }

    private void loadFacebookAd() {
        this.facebookAdView.loadAd(this.facebookAdView.buildLoadAdConfig().withAdListener(this.facebookAdListener).build());
    }

    /**
     * Public so the owning screen can release the Facebook banner. The null check covers views
     * whose init returned before creating it.
     */
    public void destroyFacebookAd() {
        if (this.facebookAdView != null) {
            this.facebookAdView.destroy();
        }
    }

    /**
     * Static entry points that the anonymous listeners use to reach the private load methods of
     * the given banner.
     */
    public static void retryFirstAd(MyBannerView banner) {
        banner.loadFirstAd();
    }

    public static void retrySecondAd(MyBannerView banner) {
        banner.loadSecondAd();
    }

    public static void retryThirdAd(MyBannerView banner) {
        banner.loadThirdAd();
    }

    /**
     * Returns the container that holds whichever banner loaded last.
     */
    public static FrameLayout getAdContainer(MyBannerView adView) {
        return adView.adContainer;
    }
}
