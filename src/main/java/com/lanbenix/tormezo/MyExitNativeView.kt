package com.lanbenix.tormezo

import com.lanbenix.fluidwallpaper.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import binding.NativeAdRatingBinding
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest

class MyExitNativeView : FrameLayout {
    companion object {
        /**
         * One cached ad shared by all instances in the process. load fills it, and each view reads
         * it once during init.
         */
        private var loadedAd: NativeAd? = null

        /** Guards loadedAd and shownAd, which are touched from the load callback and the UI. */
        private val lock = Any()

        /** The ad most recently handed to a view for display; it is not destroyed on replacement. */
        private var shownAd: NativeAd? = null

        /**
         * Returns the cached ad if one is available, otherwise null.
         */
        private fun getLoadedAd(): NativeAd? {
            return loadedAd
        }

        private fun setLoadedAd(nativeAd: NativeAd?) {
            loadedAd = nativeAd
        }

        @JvmStatic
        fun load(context: Context) {
            loadAsync(context)
        }

        private class AdLoaderCallback : NativeAdLoaderCallback {
            /**
             * Notifies that all native ads have finished loading.
             */
            override fun onAdLoadingCompleted() {
                super.onAdLoadingCompleted()
            }

            /**
             * Notifies that a [BannerAd] for your request has been loaded.
             *
             * @param ad The loaded [BannerAd].
             */
            override fun onBannerAdLoaded(ad: BannerAd) {
                super.onBannerAdLoaded(ad)
            }

            /**
             * Notifies that a [CustomNativeAd] for your request has been loaded.
             *
             * @param ad The loaded [CustomNativeAd].
             */
            override fun onCustomNativeAdLoaded(ad: CustomNativeAd) {
                super.onCustomNativeAdLoaded(ad)
            }

            /**
             * Caches the new [NativeAd] and destroys the previous one unless a view is displaying it.
             *
             * @param nativeAd The loaded [NativeAd].
             */
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                // The previous cached ad is destroyed once replaced, unless a view is displaying it.
                val oldAd: Ad? = synchronized(lock) {
                    getLoadedAd().also { setLoadedAd(nativeAd) }?.takeIf { it !== shownAd }
                }
                oldAd?.destroy()
            }

            /**
             * Notifies that a [LoadAdError] was returned when an ad failed to load.
             *
             * @param loadAdError An [LoadAdError] that describes the error.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

            }
        }

        private val TAG: String = MyExitNativeView::class.java.getSimpleName()
        private fun loadAsync(context: Context) {
            // The request is sent only once AdPreloadManager is ready.
            AdPreloadManager.runWhenReady { requestAd(context) }
        }

        private fun requestAd(context: Context) {
            // Load the Native ad.
            val nativeAdRequest = NativeAdRequest.Builder(
                AdsConstant.getNativeId(context, AdsConstant.NativeId.NATIVE_EXIT),
                listOf(NativeAd.NativeAdType.NATIVE)
            ).build()
            NativeAdLoader.load(nativeAdRequest, AdLoaderCallback())
        }
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    private var container: FrameLayout? = null
    private var pendingLoad = false
    private var background: Drawable? = null
    private var textColor = Color.WHITE
    private var tintColor = 0

    /**
     * The cached ad is checked only here. If it finishes loading after construction, this view
     * stays hidden.
     */
    private fun init(attrs: AttributeSet?) {
        if (!AdsUtils.shouldShowAds(context)) {
            visibility = View.GONE
            return
        }

        inflate(context, R.layout.native_layout, this)
        container = findViewById(R.id.container)

        if (attrs != null && context != null) {
            try {
                val a = context.obtainStyledAttributes(attrs, R.styleable.nativeAttrs)
                background = a.getDrawable(R.styleable.nativeAttrs_nativeBackground)
                textColor = a.getColor(R.styleable.nativeAttrs_nativeTextColor, Color.WHITE)
                // 0 means "no tint" (see bindAd), so a fully transparent tint cannot be requested.
                tintColor = a.getColor(R.styleable.nativeAttrs_nativeTintColor, 0)
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        showLoadedAd()
    }

    /**
     * If the native ad has finished loading, show it. Otherwise, hide this view.
     */
    private fun showLoadedAd() {
        val ad = synchronized(lock) { getLoadedAd()?.also { shownAd = it } }
        if (ad == null) {
            visibility = View.GONE
            return
        }
        // Null only when init returned early.
        val container = container ?: return
        // Cleared first so a repeated bind does not stack layouts.
        container.removeAllViews()
        try {
            bindAd(ad)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any binding failure hides the whole view rather than showing a partial ad.
            visibility = View.GONE
        }
    }

    fun bindAd(ad: NativeAd) {
        // Inflated without a parent and then added, so the container's params apply.
        val binding = NativeAdRatingBinding.inflate(LayoutInflater.from(context))
        container?.addView(binding.root)

        // Register the asset views.
        binding.root.setBodyView(binding.body)
        binding.root.setCallToActionView(binding.callToAction)
        binding.root.setHeadlineView(binding.headline)
        binding.root.setStarRatingView(binding.ratingBar)

        binding.body.text = ad.body
        binding.callToAction.text = ad.callToAction
        binding.headline.text = ad.headline
        ad.starRating?.let {
            binding.ratingBar.rating = it.toFloat()
            // The tint is applied only when an attribute set it and the ad has a rating.
            if (tintColor != 0) {
                binding.ratingBar.progressTintList = ColorStateList.valueOf(tintColor)
                binding.ratingBar.secondaryProgressTintList = ColorStateList.valueOf(tintColor)
            }
        }

        // The call-to-action background is replaced only when the attribute supplied one.
        background?.let { binding.callToAction.background = background }
        binding.callToAction.setTextColor(textColor)

        binding.body.visibility = visibilityFor(ad.body)
        binding.callToAction.visibility = visibilityFor(ad.callToAction)
        binding.headline.visibility = visibilityFor(ad.headline)
        binding.ratingBar.visibility = visibilityFor(ad.starRating)

        // Called after all asset views are registered and filled. binding.media is passed as the
        // media view.
        binding.root.registerNativeAd(ad, binding.media)
    }

    private fun visibilityFor(o: Any?): Int {
        // INVISIBLE rather than GONE keeps the slot's space, so missing assets do not reflow the
        // layout.
        return if (o == null) View.INVISIBLE else View.VISIBLE
    }
}
