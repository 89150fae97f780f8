package com.lanbenix.languagepicker.view

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.facebook.shimmer.ShimmerFrameLayout
import com.lanbenix.fluidwallpaper.R
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Bottom bar for onboarding pages: a dots indicator, an optional title and description,
 * trial placeholders and a continue button.
 *
 * The layout is inflated against the host theme with the paywall theme overlay applied. If
 * that fails, the overlay is forced and the continue button gets its own rounded background.
 */
class LpOnboardingBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    val dotsIndicator: DotsIndicator
    val titleView: TextView?
    val descriptionView: TextView?
    val shimmer: ShimmerFrameLayout
    val continueButton: AppCompatButton
    val trialPlaceholder: AppCompatTextView?
    val descriptionPlaceholder: AppCompatTextView?

    /** `true` when the continue button needs its own background, i.e. the host theme lacks the
     *  paywall theme attribute or the fallback theme had to be applied. */
    private var useFallbackBackground = false

    init {
        orientation = VERTICAL

        // Without the paywall theme attribute in the host theme, the continue button is given
        // its own background.
        useFallbackBackground = !resolveThemeFlag(R.attr.paywallTheme)
        // useFallbackBackground is set before inflating because a failed first inflation switches
        // it to true, and applyThemeColors reads the final value.
        inflateLayout(useFallbackTheme = false)

        // These lookups only work after inflation, since the children come from the inflated
        // layout; the nullable ones may be absent from it.
        dotsIndicator = findViewById(R.id.dotsIndicator)
        titleView = findViewById(R.id.titleView)
        descriptionView = findViewById(R.id.descriptionView)
        shimmer = findViewById(R.id.shimmer)
        continueButton = findViewById(R.id.continueButton)
        trialPlaceholder = findViewById(R.id.trialPlaceholder)
        descriptionPlaceholder = findViewById(R.id.descriptionPlaceholder)

        // Runs after inflation so both helpers see the views and the final fallback flag.
        updatePriceText()
        applyThemeColors()
    }

    /** Sets the optional title and description. Blank or null text hides its view. */
    fun setTitleAndDescription(title: CharSequence?, description: CharSequence?) {
        titleView?.run {
            text = title
            visibility = if (title.isNullOrBlank()) GONE else VISIBLE
        }
        descriptionView?.run {
            text = description
            visibility = if (description.isNullOrBlank()) GONE else VISIBLE
        }
    }

    /** Hides the trial placeholders when placeholder mode is off and fills in the
     *  description placeholder with a default price and trial length when it's on. */
    private fun updatePriceText() {
        // If either placeholder is missing, neither is touched.
        val trial = trialPlaceholder ?: return
        val descriptionTv = descriptionPlaceholder ?: return
        val placeholderMode = resources.getBoolean(R.bool.placeholderMode)
        // INVISIBLE keeps the placeholders' space in the layout, while GONE collapses it.
        trial.visibility = if (placeholderMode) INVISIBLE else GONE
        descriptionTv.visibility = if (placeholderMode) INVISIBLE else GONE

        if (!placeholderMode) {
            return
        }

        // If formatting with the price and day count throws, the unformatted string is shown
        // instead.
        val description = try {
            context.getString(
                R.string.trial_description,
                DEFAULT_PRICE,
                TRIAL_DAYS,
            )
        } catch (e: RuntimeException) {
            context.getString(R.string.trial_description)
        }
        descriptionTv.text = description
    }

    /**
     * Colors the selected dot and, in the fallback configuration, gives the continue button a
     * rounded background of the same color.
     */
    private fun applyThemeColors() {
        val background = ContextCompat.getColor(context, R.color.lp_background)
        val primary = resolveColorAttribute(android.R.attr.colorPrimary)

        // Keep the theme's colors when its primary color already contrasts enough with the
        // background.
        if (primary != null &&
            ColorUtils.calculateContrast(primary, background) >= MIN_CONTRAST_RATIO
        ) {
            return
        }

        val selectedDot = ContextCompat.getColor(context, R.color.lp_selected_dot)
        dotsIndicator.setSelectedDotColor(selectedDot)

        // The selected dot is recolored in both configurations, but the button background only in
        // the fallback one.
        if (!useFallbackBackground) {
            return
        }

        val button = GradientDrawable().apply {
            setColor(selectedDot)
            cornerRadius = resources.getDimension(R.dimen.lp_corner_radius)
        }
        continueButton.background = button
    }

    /** Reports whether the theme defines the attribute, without following references. */
    private fun resolveThemeFlag(attr: Int): Boolean {
        // With resolveRefs false, an attribute holding a reference counts as defined even if that
        // reference is never resolved.
        return context.theme.resolveAttribute(attr, TypedValue(), false)
    }

    /**
     * Inflates the layout against a context whose theme is the host's with the paywall theme
     * overlay applied. If that fails, inflates again with the overlay forced over the host's
     * attributes and switches to the fallback background.
     */
    private fun inflateLayout(useFallbackTheme: Boolean) {
        try {
            val themedContext = createThemedContext(context, useFallbackTheme)
            // cloneInContext keeps the original inflater's factories while inflating with the
            // themed context.
            LayoutInflater.from(context)
                .cloneInContext(themedContext)
                .inflate(R.layout.lp_onboarding_bottom_bar, this, true)
        } catch (e: RuntimeException) {
            // A failure on the forced theme is rethrown, so this retries at most once.
            if (useFallbackTheme) {
                throw e
            }
            Log.w(TAG, "Paywall theme attributes could not be applied, using the module's own", e)
            // Clears anything the failed attempt attached so the retry does not add duplicate
            // children.
            removeAllViews()
            useFallbackBackground = true
            inflateLayout(useFallbackTheme = true)
        }
    }

    /**
     * Builds a context over a copy of the host theme with the paywall theme overlay applied;
     * [fallbackTheme] decides whether the overlay overrides attributes the host already sets.
     */
    private fun createThemedContext(baseContext: Context, fallbackTheme: Boolean): Context {
        val themeWrapper = baseContext.resources.newTheme().apply {
            // setTo works on a copy, so the host's own theme is left unchanged.
            setTo(baseContext.theme)
            applyStyle(R.style.ThemeOverlay_LanguagePicker, fallbackTheme)
        }
        return ThemedContext(baseContext, themeWrapper)
    }

    /**
     * Sets the callback invoked when the continue button is pressed.
     *
     * @param onClick Callback function to invoke when continue is clicked
     */
    fun setOnContinueClickListener(onClick: () -> Unit) {
        continueButton.setOnClickListener {
            onClick()
        }
    }

    /**
     * Sets up the bottom bar with a ViewPager.
     * Automatically handles advancing to the next page or calling onFinish at the end.
     *
     * @param viewPager The ViewPager to bind
     * @param onFinish Callback to invoke when the last page is reached and continue is pressed
     */
    fun bindViewPager(viewPager: ViewPager, onFinish: () -> Unit) {
        dotsIndicator.setViewPager(viewPager)

        continueButton.setOnClickListener {
            val adapter = viewPager.adapter
            // With no adapter the count is 0, so 0 < -1 fails and the press calls onFinish.
            val pageCount = adapter?.count ?: 0

            // Example: with 3 pages, items 0 and 1 advance, and item 2 calls onFinish.
            if (viewPager.currentItem < pageCount - 1) {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            } else {
                onFinish()
            }
        }
    }

    /**
     * Sets up the bottom bar with a ViewPager2.
     * Automatically handles advancing to the next page or calling onFinish at the end.
     *
     * @param viewPager The ViewPager2 to bind
     * @param onFinish Callback to invoke when the last page is reached and continue is pressed
     */
    fun bindViewPager2(viewPager: ViewPager2, onFinish: () -> Unit) {
        dotsIndicator.setViewPager2(viewPager)

        continueButton.setOnClickListener {
            val adapter = viewPager.adapter
            // With no adapter the count is 0, so the press calls onFinish. With 3 items, item 2
            // finishes.
            val itemCount = adapter?.itemCount ?: 0

            if (viewPager.currentItem < itemCount - 1) {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            } else {
                onFinish()
            }
        }
    }

    /** Resolves a color attribute from the theme, either as an inline color or through a
     *  color resource; null if neither works. */
    private fun resolveColorAttribute(attr: Int): Int? {
        val typedValue = TypedValue()
        if (!context.theme.resolveAttribute(attr, typedValue, true)) return null

        // Inline color values carry the ARGB value directly in data.
        if (typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data
        }

        // runCatching turns a failed color lookup of the referenced resource into null.
        return if (typedValue.resourceId != 0) runCatching {
            ContextCompat.getColor(context, typedValue.resourceId)
        }.getOrNull() else null
    }

    /** Context that reports the given theme instead of its base context's. */
    private class ThemedContext(
        base: Context,
        private val overrideTheme: Resources.Theme,
    ) : ContextWrapper(base) {
        /**
         * Without this override ContextWrapper would return the base context's theme.
         */
        override fun getTheme(): Resources.Theme = overrideTheme
    }

    private companion object {
        const val TAG = "LpOnboardingBottomBar"

        /** Placeholder price for the trial description text. */
        const val DEFAULT_PRICE = "$14.99"

        const val TRIAL_DAYS = 3

        /** Contrast ratio between the theme's primary color and the background from which
         *  the theme's colors are kept as they are. */
        const val MIN_CONTRAST_RATIO = 1.6
    }
}
