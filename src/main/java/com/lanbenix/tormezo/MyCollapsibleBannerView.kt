/*
 * Hosts a collapsible banner that is shown at the top or bottom, as given by an XML attribute.
 * Like the plain banner, it hides itself when ads are off or the context is not an Activity.
 * Otherwise it inflates a container sized to the adaptive banner height and waits for
 * AdPreloadManager readiness. It then loads at once or defers through pendingLoad until
 * attachment. Each request carries the position as a "collapsible" extra. A failed load hides the
 * view. Detaching destroys and clears the AdView but does not set pendingLoad, so a later attach
 * does not load again by itself.
 */
package com.lanbenix.tormezo

import com.lanbenix.fluidwallpaper.R
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

/**
 * Default is bottom collapsible banner
 * get needed attributes [attrs]
 * add banner layout to container
 * load ad request with collapsible type
 * */
class MyCollapsibleBannerView : FrameLayout {
    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setup(context, attrs)
    }

    private var adView: AdView? = null
    private var pendingLoad = false

    /**
     * For example, 720 px wide at density 2.0 gives 360 dp. On any exception the fixed BANNER size
     * is returned.
     */
    private val adaptiveAdSize: AdSize
        get() {
            try {
                val display = context.resources.displayMetrics
                val density = display.density
                val outMetrics = display.widthPixels
                val adWidth = (outMetrics / density).toInt()
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    adWidth
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return AdSize.BANNER
        }

    /**
     * Stays BOTTOM unless the XML attributes supply collapsiblePosition.
     */
    private var position: String = BOTTOM

    private var container: FrameLayout? = null
    private lateinit var adSize: AdSize
    fun setup(context: Context, attrs: AttributeSet?) {
        if (!AdsUtils.shouldShowAds(getContext()) || context !is Activity) {
            visibility = GONE
            return
        }
        // The single-argument constructor passes null attrs, so views created in code always use
        // BOTTOM.
        if (attrs != null && getContext() != null) {
            try {
                val a = getContext().obtainStyledAttributes(attrs, R.styleable.collapsibleAttrs)
                // An enum value of 1 maps to TOP. A missing attribute (default 0) or any other
                // number maps to BOTTOM.
                val posId = a.getInt(R.styleable.collapsibleAttrs_collapsiblePosition, 0)
                position = if (posId == 1) TOP else BOTTOM
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inflate(getContext(), R.layout.banner_layout, this)
        container = findViewById(R.id.container)
        adSize = adaptiveAdSize
        // The banner height is reserved up front. The cast throws if the container's params are
        // not FrameLayout.LayoutParams.
        val layoutParams = container?.layoutParams as LayoutParams
        layoutParams.height = adSize.getHeightInPixels(context)
        container?.layoutParams = layoutParams
        // Either loads immediately or sets pendingLoad, depending on whether the view is already
        // attached.
        AdPreloadManager.runWhenReady { loadWhenAttached(this) }
    }

    fun loadAd() {
        // Create the AdView.
        adView = AdView(context)
        container?.removeAllViews()
        container?.addView(adView)

        // Request a banner ad that is collapsible at the configured position of the ad view.
        val extras = Bundle()
        // The value sent is the literal string held in TOP or BOTTOM, "top" or "bottom".
        extras.putString("collapsible", position)

        adView!!.loadAd(
            BannerAdRequest.Builder(
                AdsConstant.getBannerId(context, AdsConstant.BannerId.COLLAPSIBLE_BANNER_ADMOB),
                adSize
            )
                .setGoogleExtrasBundle(extras)
                .build(),
            object : AdLoadCallback<BannerAd> {
                override fun onAdLoaded(ad: BannerAd) {
                    Log.d(
                        LOG_TAG,
                        "AdLoadCallback.onAdLoaded, currentThread=" + Thread.currentThread()
                    )
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(
                        LOG_TAG,
                        "AdLoadCallback.onAdFailedToLoad, loadAdError=" + loadAdError + ", currentThread=" + Thread.currentThread()
                    )
                    // Posted so that the visibility change runs on the UI thread, whatever thread
                    // reports the failure.
                    this@MyCollapsibleBannerView.post { setVisibility(GONE) }
                }
            })
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pendingLoad) {
            // The flag is cleared before loading, so a later attach does not start a second load.
            pendingLoad = false
            loadAd()
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the AdView is released. The container keeps its reserved height and stays empty
        // after a reattach.
        adView?.destroy()
        adView = null
    }

    companion object {
        private val TAG: String = MyCollapsibleBannerView::class.java.getSimpleName()
        /**
         * These strings are sent as-is as the request's collapsible extra.
         */
        const val TOP: String = "top"
        const val BOTTOM: String = "bottom"
        private fun loadWhenAttached(view: MyCollapsibleBannerView) {
            if (view.isAttachedToWindow()) {
                view.loadAd()
            } else {
                view.pendingLoad = true
            }
        }

        private val LOG_TAG: String?
            get() = TAG
    }
}
