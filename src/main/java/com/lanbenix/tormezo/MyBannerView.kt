/*
 * Hosts an anchored adaptive banner. Construction hides the view when ads are off or the context
 * is not an Activity. Otherwise it inflates a container, sets its height to the banner height and
 * waits for AdPreloadManager to be ready. The ad then loads at once if the view is attached, or is
 * deferred through pendingLoad until onAttachedToWindow. Each load creates a fresh AdView.
 * Detaching destroys it and marks a reload for the next attach, and a failed load hides the whole
 * view.
 */
package com.lanbenix.tormezo

import com.lanbenix.fluidwallpaper.R
import android.app.Activity
import android.content.Context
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
 * Anchored adaptive banner
 * add banner layout to container
 * load the banner ad once the view is attached to a window
 * */
class MyBannerView : FrameLayout {
    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setup(context)
    }

    private var adView: AdView? = null
    private var pendingLoad = false

    /**
     * The width in dp is pixel width over density, so 1080 px at density 2.625 gives 411. Any
     * exception falls back to the fixed BANNER size.
     */
    private val adaptiveAdSize: AdSize
        get() {
            try {
                val display = context.resources.displayMetrics
                val adWidth = (display.widthPixels / display.density).toInt()
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    adWidth
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return AdSize.BANNER
        }

    private var container: FrameLayout? = null
    private lateinit var adSize: AdSize
    fun setup(context: Context) {
        // The Activity check is on the parameter itself, so a view inflated with a context wrapper
        // instead of the Activity is hidden as well.
        if (!AdsUtils.shouldShowAds(getContext()) || context !is Activity) {
            visibility = GONE
            return
        }

        inflate(getContext(), R.layout.banner_layout, this)
        container = findViewById(R.id.container)
        adSize = adaptiveAdSize
        // The container gets the ad's pixel height before any ad arrives. The cast throws if its
        // params are not FrameLayout.LayoutParams.
        val layoutParams = container?.layoutParams as LayoutParams
        layoutParams.height = adSize.getHeightInPixels(context)
        container?.layoutParams = layoutParams
        // loadWhenAttached either loads now or sets pendingLoad so that onAttachedToWindow
        // performs the load.
        AdPreloadManager.runWhenReady { loadWhenAttached(this) }
    }

    fun loadAd() {
        // Create the AdView.
        adView = AdView(context)
        // Earlier ad views are removed first, so the container holds exactly one AdView after each
        // load.
        container?.removeAllViews()
        container?.addView(adView)

        adView!!.loadAd(
            BannerAdRequest.Builder(
                AdsConstant.getBannerId(context, AdsConstant.BannerId.BANNER_ADMOB),
                adSize
            ).build(),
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
                    // Hiding is posted to the view's queue so that it runs on the UI thread,
                    // whatever thread delivers the callback.
                    this@MyBannerView.post { setVisibility(GONE) }
                }
            })
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pendingLoad) {
            // Cleared before loading; a detach that destroys the ad sets it again.
            pendingLoad = false
            loadAd()
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The ad is destroyed on every detach. A reattach reloads it, because pendingLoad is set
        // again here.
        if (adView != null) pendingLoad = true
        adView?.destroy()
        adView = null
    }

    companion object {
        private val TAG: String = MyBannerView::class.java.getSimpleName()
        /**
         * Loading needs a window, so an unattached view only records the request for
         * onAttachedToWindow.
         */
        private fun loadWhenAttached(view: MyBannerView) {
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
