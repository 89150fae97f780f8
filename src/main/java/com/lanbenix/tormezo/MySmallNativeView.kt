/*
 * Shows one small native ad without media: headline, body, call to action and advertiser. init
 * hides the view when ads are off, or else shows a ready ad or registers adLoadedListener and
 * requests a load. onAdLoaded unregisters, fetches again and shows the ad or hides the view.
 * showAd destroys the previous ad, binds the new one and hides the view if binding throws.
 */
package com.lanbenix.tormezo

import com.lanbenix.fluidwallpaper.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import binding.NativeAdBinding
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

/**
 * Small native ad. The ad comes from [SmallNativeSettings]: the one it holds, else one polled
 * from the preloader; while none is there, the view waits for the next load.
 */
class MySmallNativeView : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private var container: FrameLayout? = null
    private var nativeAd: NativeAd? = null

    private val adLoadedListener = SmallNativeSettings.AdLoadedListener { onAdLoaded() }

    /**
     * No XML attributes are read here, so all three constructors behave alike.
     */
    private fun init() {
        if (!AdsUtils.shouldShowAds(context)) {
            visibility = View.GONE
            return
        }

        inflate(context, R.layout.native_layout, this)
        container = findViewById(R.id.container)

        val ad = SmallNativeSettings.getInstance().getAdOrPoll(context)
        if (ad != null) {
            showAd(ad)
        } else {
            // Nothing ready: wait for the next load result.
            SmallNativeSettings.getInstance().addAdLoadedListener(adLoadedListener)
            SmallNativeSettings.getInstance().requestLoad(context, false)
        }
    }

    private fun onAdLoaded() {
        // Removing the listener first limits this view to one load result.
        SmallNativeSettings.getInstance().removeAdLoadedListener(adLoadedListener)
        val ad = SmallNativeSettings.getInstance().getAdOrPoll(context)
        // Still no ad after the load, so the view is hidden.
        if (ad == null) {
            visibility = View.GONE
            return
        }
        showAd(ad)
    }

    private fun showAd(ad: NativeAd) {
        // A null container means init stopped early because ads are off.
        val container = container ?: return
        container.removeAllViews()
        nativeAd?.destroy()
        nativeAd = ad
        try {
            val binding = NativeAdBinding.inflate(LayoutInflater.from(context))
            container.addView(binding.root)

            binding.root.setHeadlineView(binding.headline)
            binding.root.setBodyView(binding.body)
            binding.root.setCallToActionView(binding.callToAction)
            binding.root.setAdvertiserView(binding.advertiser)

            binding.headline.text = ad.headline
            binding.body.text = ad.body
            binding.callToAction.text = ad.callToAction
            binding.advertiser.text = ad.advertiser

            // Headline visibility stays as inflated; only the other three views turn INVISIBLE
            // when their asset is null, which keeps the row's space.
            binding.body.visibility = if (ad.body == null) View.INVISIBLE else View.VISIBLE
            binding.callToAction.visibility = if (ad.callToAction == null) View.INVISIBLE else View.VISIBLE
            binding.advertiser.visibility = if (ad.advertiser == null) View.INVISIBLE else View.VISIBLE

            // The null media view means this layout registers text assets only.
            binding.root.registerNativeAd(ad, null)
            visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the listener here keeps a detached view from being called on a later load.
        SmallNativeSettings.getInstance().removeAdLoadedListener(adLoadedListener)
    }
}
