/*
 * Shows one native ad with media inside a FrameLayout, styled by XML attributes. Each constructor
 * calls init, which hides the view when ads are off. Otherwise init inflates the container, reads
 * the call-to-action background, text colour and badge tint, then shows a ready ad or registers
 * adLoadedListener and asks the manager to reload. onAdLoaded unregisters, fetches again and shows
 * or hides the view, and showAd destroys the previous ad before binding the new one through
 * bindAd.
 */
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
import binding.NativeAdMediaBinding
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

/**
 * Native ad with media. The ad comes from [NativeAdManager]: the one it holds, else one polled
 * from the preloader; while none is there, the view waits for the manager's next load.
 */
class MyNativeView : FrameLayout {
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
    private var nativeAd: NativeAd? = null
    private var background: Drawable? = null
    private var textColor = Color.WHITE
    /**
     * Zero means no tint: bindAd leaves the badge tint untouched unless the attribute gave a
     * non-zero colour.
     */
    private var tintColor = 0

    /**
     * Held in a field so the same instance can be removed in onAdLoaded and onDetachedFromWindow.
     */
    private val adLoadedListener = NativeAdManager.AdLoadedListener { onAdLoaded() }

    private fun init(attrs: AttributeSet?) {
        // With ads off the view stays GONE and container stays null, so any later showAd returns
        // at once.
        if (!AdsUtils.shouldShowAds(context)) {
            visibility = View.GONE
            return
        }

        inflate(context, R.layout.native_layout, this)
        container = findViewById(R.id.container)

        if (attrs != null) {
            try {
                val a = context.obtainStyledAttributes(attrs, R.styleable.nativeAttrs)
                background = a.getDrawable(R.styleable.nativeAttrs_nativeBackground)
                textColor = a.getColor(R.styleable.nativeAttrs_nativeTextColor, Color.WHITE)
                tintColor = a.getColor(R.styleable.nativeAttrs_nativeTintColor, 0)
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val ad = NativeAdManager.getInstance().getOrLoadAd(context)
        if (ad != null) {
            showAd(ad)
        } else {
            // Nothing ready: wait for the manager's load result.
            NativeAdManager.getInstance().addListener(adLoadedListener)
            NativeAdManager.getInstance().reload(context, false)
        }
    }

    private fun onAdLoaded() {
        // Unregistering first makes this view react to one load result only.
        NativeAdManager.getInstance().removeListener(adLoadedListener)
        val ad = NativeAdManager.getInstance().getOrLoadAd(context)
        // No ad even after a load: the view collapses rather than leave an empty frame.
        if (ad == null) {
            visibility = View.GONE
            return
        }
        showAd(ad)
    }

    private fun showAd(ad: NativeAd) {
        // A null container means init returned early, so nothing is shown.
        val container = container ?: return
        container.removeAllViews()
        // The previous ad is destroyed before the new one replaces it, so each view holds one ad
        // at a time.
        nativeAd?.destroy()
        nativeAd = ad
        try {
            bindAd(ad, container)
            visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            visibility = View.GONE
        }
    }

    private fun bindAd(ad: NativeAd, container: FrameLayout) {
        val binding = NativeAdMediaBinding.inflate(LayoutInflater.from(context))
        container.addView(binding.root)

        binding.root.setBodyView(binding.body)
        binding.root.setCallToActionView(binding.callToAction)
        binding.root.setHeadlineView(binding.headline)

        binding.body.text = ad.body
        binding.callToAction.text = ad.callToAction
        binding.headline.text = ad.headline

        background?.let { binding.callToAction.background = it }
        binding.callToAction.setTextColor(textColor)
        if (tintColor != 0) binding.adBadge.imageTintList = ColorStateList.valueOf(tintColor)

        // A missing asset is made INVISIBLE, not GONE, so its view keeps its space in the layout.
        binding.body.visibility = if (ad.body == null) View.INVISIBLE else View.VISIBLE
        binding.callToAction.visibility = if (ad.callToAction == null) View.INVISIBLE else View.VISIBLE
        binding.headline.visibility = if (ad.headline == null) View.INVISIBLE else View.VISIBLE

        // Registration comes last, after the asset views are set and filled, and hands the media
        // view to the ad.
        binding.root.registerNativeAd(ad, binding.media)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NativeAdManager.getInstance().removeListener(adLoadedListener)
    }
}
