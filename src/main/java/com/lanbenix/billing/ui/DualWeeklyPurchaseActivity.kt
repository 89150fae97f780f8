/*
 * Abstract paywall screen that offers two weekly subscription plans: a trial plan resolved from
 * the primary product and a direct plan resolved from the remote-config variant plus the no-trial
 * products. On creation it restores the chosen plan and flags. It then shows a loading skeleton,
 * unless product details cached in ProductDetailsStore can be applied at once. Otherwise the
 * billing listener's onProductsLoaded subscribes to productDetailsLiveData, and
 * applyProductDetails fills trialOffer and directOffer before calling updateViews, which redraws
 * the whole screen from the state fields. A loading timeout marks billing as failed if no billing
 * callback arrives first. startPurchase re-resolves the selected offer from PurchaseCache and
 * launches the purchase flow, with purchaseInFlight locking the controls until the result arrives
 * or the screen resumes.
 */
package com.lanbenix.billing.ui

import android.app.Activity
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.MetricAffectingSpan
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.text.BidiFormatter
import androidx.core.text.buildSpannedString
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.billing.SingleLiveEvent
import com.lanbenix.billing.base.BaseBillingActivity
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.billing.BillingEventListener
import com.lanbenix.billing.ext.openPrivacyPolicy
import com.lanbenix.billing.ext.openTermsOfService
import com.lanbenix.billing.ext.applyEdgeToEdgeStyle
import com.lanbenix.billing.ext.buildTermsPrivacySpan
import com.lanbenix.billing.model.PlanKind
import com.lanbenix.billing.model.PlanOffer
import com.lanbenix.billing.model.PlanOfferResolver
import com.lanbenix.billing.remoteconfig.DirectWeeklyRemoteConfig
import com.bumptech.glide.Glide
import databinding.ActivityDualWeeklyPurchaseBinding
import app.prefs.AppPrefs
import kotlin.math.max

/**
 * Subclasses supply the feature list, billing callbacks and product ids; the open hooks below let
 * them change the default plan, labels, offer tag, promo code and whether billing runs at all.
 */
abstract class DualWeeklyPurchaseActivity : BaseBillingActivity() {

    /**
     * Inflated lazily on first access, so whichever runs first, createContentView or onCreate,
     * gets the same instance.
     */
    private val binding: ActivityDualWeeklyPurchaseBinding by lazy {
        ActivityDualWeeklyPurchaseBinding.inflate(layoutInflater)
    }

    /**
     * True while product details are awaited; observeLoadingState redraws on each change, and
     * updateViews reads the current value directly to pick between skeleton and content.
     */
    private val loadingEvent = SingleLiveEvent<Boolean>()

    /**
     * Guards the productDetailsLiveData subscription so repeated onProductsLoaded calls add only
     * one observer.
     */
    private var billingSetupDone = false
    /**
     * Set by either billing callback; the loading timeout checks it and marks a failure only when
     * it is still false.
     */
    private var billingResponded = false
    /**
     * Once true, updateViews shows the empty state whatever offers are held.
     */
    private var billingFailed = false
    /**
     * Kept so that both billing callbacks and onDestroy can cancel the pending timeout.
     */
    private var timeoutRunnable: Runnable? = null
    /**
     * elapsedRealtime of the last purchase attempt that passed the debounce check.
     */
    private var lastClickTime = 0L

    /**
     * Offer built from the primary product; it may be a non-trial plan when resolveOffer falls
     * back, and trialAvailable then records false.
     */
    private var trialOffer: PlanOffer? = null
    private var directOffer: PlanOffer? = null
    private var trialAvailable = false
    /**
     * Initial value is replaced in onCreate by the saved plan or getDefaultPlan.
     */
    private var selectedPlan: PlanKind = getDefaultPlan()

    /**
     * While true, the purchase button is disabled, both rows are unclickable and the switch and
     * row handlers ignore input.
     */
    private var purchaseInFlight = false
    /**
     * Raised only while updateViews or showPreviewState set check states, so togglePlan ignores
     * those changes.
     */
    private var suppressListeners = false
    private var skipBilling = false
    private var pulseAnimator: AnimatorSet? = null

    protected open fun getDefaultPlan(): PlanKind = PlanKind.TRIAL
    /**
     * Runs after every onProductsLoaded, including the call that finishes the screen because a
     * purchase already exists.
     */
    abstract fun onBillingSetupComplete()
    abstract fun getFeatureList(): List<FeatureItem>
    /**
     * Called only from the purchase flow listener, and only when hasAnyPurchase reports a purchase
     * after the flow.
     */
    abstract fun onPurchaseResult(billingResult: BillingResult, purchases: List<Purchase>?)
    /**
     * Called after the screen has already switched to its failed state.
     */
    abstract fun onBillingError(responseCode: Int, debugMessage: String)

    override fun createContentView(): View = binding.root

    /**
     * applyEdgeToEdgeStyle runs before super.onCreate, and skipBilling is computed before anything
     * that reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        skipBilling = shouldSkipBilling()
        loadingEvent.value = true
        // An unknown or missing saved name makes valueOf throw; runCatching turns that into null,
        // so the default plan is used.
        selectedPlan = savedInstanceState?.getString(KEY_SELECTED_PLAN)
            ?.let { runCatching { PlanKind.valueOf(it) }.getOrNull() }
            ?: getDefaultPlan()
        userHasChosen = savedInstanceState?.getBoolean(KEY_USER_HAS_CHOSEN) ?: false
        // Restored here, but onResume clears it again before the screen is drawn.
        purchaseInFlight = savedInstanceState?.getBoolean(KEY_PURCHASE_IN_FLIGHT) ?: false
        if (!skipBilling) {
            DirectWeeklyRemoteConfig.fetchIfNeeded(this)
        }
        initView()
        bindClickListeners()
        observeLoadingState()
        if (skipBilling) {
            loadingEvent.value = false
            showPreviewState()
        } else {
            // Details stored by an earlier applyProductDetails let the plans appear without
            // waiting; with none cached, the skeleton stays until billing answers.
            val cached = ProductDetailsStore.productDetails
            if (cached.isEmpty()) {
                loadingEvent.value = true
            } else {
                loadingEvent.value = false
                applyProductDetails(cached)
            }
        }
        // Started in both modes; startPulseAnimation itself returns early when pulsing is off.
        startPulseAnimation()
        if (!skipBilling) {
            startLoadingTimeout()
        }
    }

    /**
     * Cancels the pending timeout so it cannot touch views after destruction; listeners are
     * dropped before cancel so no end callback runs on a dying screen.
     */
    override fun onDestroy() {
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        pulseAnimator?.removeAllListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroy()
    }

    /**
     * Pauses the logo animation and the pulse together, and only when pulsing is enabled, matching
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        if (shouldPulseLogo()) {
            binding.animationView.pauseAnimation()
            pulseAnimator?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the billing sheet re-enables the controls even if the flow listener has
        // not reported yet.
        purchaseInFlight = false
        refreshContent()
        if (shouldPulseLogo()) {
            binding.animationView.resumeAnimation()
            pulseAnimator?.resume()
        }
    }

    /**
     * Saves the plan by enum name, which onCreate parses back with valueOf.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SELECTED_PLAN, selectedPlan.name)
        outState.putBoolean(KEY_USER_HAS_CHOSEN, userHasChosen)
        outState.putBoolean(KEY_PURCHASE_IN_FLIGHT, purchaseInFlight)
    }

    protected open fun getTrialProductId(): String = TRIAL_PRODUCT_ID
    protected open fun getTrialMessage(): String = ""
    protected open fun getOfferTag(): String? = null

    /**
     * The default ignores kind: it shows the free-trial label only when the offer carries a free
     * trial, and the continue label otherwise, including for a null offer.
     */
    protected open fun getActionLabel(kind: PlanKind, offer: PlanOffer?): CharSequence {
        return getString(
            if (offer?.hasFreeTrial == true) R.string.bl_start_free_trial else R.string.bl_continue
        )
    }

    /**
     * Billing callbacks all return early or do nothing when billing is skipped, so preview mode
     * never leaves its fixed layout.
     */
    override fun createBillingHelper(): BillingEventListener = object : BillingEventListener {
        override fun onProductsLoaded() {
            if (skipBilling) return
            billingResponded = true
            // Cancels the timeout so a late timer cannot override a successful load.
            timeoutRunnable?.let { handler.removeCallbacks(it) }
            loadingEvent.value = false
            // An existing purchase closes the screen. The LiveData subscription is then never
            // made, and billingSetupDone stays false.
            if (hasAnyPurchase()) {
                finish()
            } else if (!billingSetupDone) {
                billingSetupDone = true
                billingLifeCycle?.productDetailsLiveData?.observe(this@DualWeeklyPurchaseActivity) { productDetails ->
                    applyProductDetails(productDetails)
                }
            }
            onBillingSetupComplete()
        }

        // Stops the timeout, ends loading and flags failure, so updateViews falls into the empty
        // state before the subclass hears of the error.
        override fun onBillingError(responseCode: Int, message: String) {
            if (skipBilling) return
            billingResponded = true
            timeoutRunnable?.let { handler.removeCallbacks(it) }
            loadingEvent.value = false
            billingFailed = true
            updateViews()
            this@DualWeeklyPurchaseActivity.onBillingError(responseCode, message)
        }

        // The passed list is not inspected; hasAnyPurchase decides whether the purchase is
        // recorded in AppPrefs and the screen closes with RESULT_OK.
        override fun onPurchasesLoaded(purchases: List<Purchase>) {
            if (!skipBilling && hasAnyPurchase()) {
                AppPrefs.setPurchased(this@DualWeeklyPurchaseActivity, true)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        override fun getInAppProductIds(): List<String> = productIdsForBilling()

        // Joins extra, primary and no-trial ids, drops blanks and keeps the first of each
        // duplicate. Example: extras [""], primary "a", no-trial ["b", "a"] gives ["a", "b"].
        override fun getSubscriptionProductIds(): List<String> {
            return (getExtraProductIds() + getPrimaryProductId() + getNotrialProductIds())
                .filter { id -> id.isNotBlank() }
                .distinct()
        }

        override fun onServiceDisconnected() = Unit

        override fun initialize() {
            // Attaches the billing lifecycle observer, which connects billing from onCreate.
            billingLifeCycle?.let(lifecycle::addObserver)
        }

        override fun onServiceError() = Unit
    }

    protected open fun productIdsForBilling(): List<String> = listOf()

    protected open fun shouldPulseLogo(): Boolean = false

    protected open fun shouldShowBestOffer(): Boolean = true

    protected open fun getPrimaryProductId(): String = getTrialProductId()

    /**
     * Called after initView so each later loading change redraws through refreshContent.
     */
    private fun observeLoadingState() {
        loadingEvent.observe(this) {
            refreshContent()
        }
    }

    /**
     * Set true by selectPlan and carried across recreation through the saved state.
     */
    private var userHasChosen = false

    /**
     * Lets DirectWeeklyRemoteConfig choose which no-trial product backs the direct plan; onCreate
     * starts its fetch unless billing is skipped.
     */
    protected open fun getRemoteProductId(): String {
        return DirectWeeklyRemoteConfig.pickVariant(
            this,
            getNotrialProductIds()
        )
    }

    /**
     * One-time setup: banner, feature list, accessibility on rows, the policy text links and
     * window insets.
     */
    private fun initView() {
        // Called directly here as well as being an override, so the banner loads on first setup.
        onDelayElapsed()
        binding.rvFeatures.adapter = FilteredPlanAdapter().apply { setItems(getFeatureList()) }
        binding.rvFeatures.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Marks each row as one screen-reader stop, so the contentDescription set in updateViews
        // is read as a single item.
        ViewCompat.setScreenReaderFocusable(binding.rowDirect, true)
        ViewCompat.setScreenReaderFocusable(binding.rowTrial, true)
        val linkColor = resolveThemeColor(R.attr.blLinkTextColor)
        val terms = getString(R.string.bl_terms)
        val privacy = getString(R.string.bl_privacy_policy)
        val policyText = getString(R.string.bl_description_policy, terms, privacy)
        val policySpannable = buildTermsPrivacySpan(
            policyText,
            terms,
            privacy,
            linkColor,
            { openTermsOfService() },
            { openPrivacyPolicy() }
        )
        binding.tvPolicy.text = policySpannable
        // LinkMovementMethod is what lets the clickable spans from buildTermsPrivacySpan receive
        // taps.
        binding.tvPolicy.movementMethod = LinkMovementMethod.getInstance()
        applyWindowInsets(
            rootView = binding.root,
            scrollView = binding.scrollView,
            view = binding.view
        )
    }

    /**
     * Resolves the banner drawable from the theme attribute and copies the title container width
     * onto the title as its maximum width.
     */
    override fun onDelayElapsed() {
        val typed = TypedValue()
        theme.resolveAttribute(R.attr.blBannerImage, typed, true)
        // Posted to the view's queue and skipped once the activity is finishing or destroyed,
        // because Glide.with refuses a destroyed activity; override(1000) caps the decoded size.
        binding.ivBanner.post {
            if (!isFinishing && !isDestroyed) {
                Glide.with(this).load(typed.resourceId).override(1000).into(binding.ivBanner)
            }
        }
        binding.tvTitle.maxWidth = binding.layoutTitle.width
    }

    /**
     * Rebuilds both offers from one product map: the trial side from the primary product, the
     * direct side from the active ids, where an id absent from the map maps to null. The map is
     * stored for the next screen start.
     */
    private fun applyProductDetails(productDetails: Map<String, ProductDetails>) {
        val trialResolution = resolveOffer(productDetails[getPrimaryProductId()])
        trialOffer = trialResolution.first
        trialAvailable = trialResolution.second

        val activeProductIds = getActiveProductIds()
        directOffer = PlanOfferResolver.resolveDirectAmongProducts(
            activeProductIds,
            activeProductIds.associateWith { id -> productDetails[id] },
            getOfferTag()
        )

        ProductDetailsStore.productDetails = productDetails

        updateViews()
    }

    /**
     * Single redraw entry used by the observer, onResume, plan changes and rejected switch
     * toggles.
     */
    private fun refreshContent() {
        if (skipBilling) {
            showPreviewState()
        } else {
            updateViews()
        }
    }

    /**
     * Redraws everything from state in a fixed order: skeleton while loading, then the empty state
     * on failure or when no offer exists, then the full plan layout.
     */
    private fun updateViews() {
        val isLoading = loadingEvent.value == true
        val showSkeleton = isLoading
        binding.llLoading.root.isVisible = showSkeleton
        // isInvisible keeps the banner area's layout space while the skeleton covers it, so
        // content does not jump when loading ends.
        binding.clBannerPurchase.isInvisible = showSkeleton

        if (isLoading) {
            binding.btnPurchase.isInvisible = true
            return
        }

        // onViewsUpdated is called on this path too, before returning.
        if (billingFailed || (directOffer == null && trialOffer == null)) {
            showEmptyState()
            onViewsUpdated()
            return
        }
        // The two fallbacks run in this order. Since the empty-state check guarantees one offer
        // exists, selectedPlan always ends on a non-null offer; a trial choice with only a direct
        // offer becomes DIRECT.
        if (selectedPlan == PlanKind.TRIAL && trialOffer == null) {
            selectedPlan = PlanKind.DIRECT
        }
        if (selectedPlan == PlanKind.DIRECT && directOffer == null) {
            selectedPlan = PlanKind.TRIAL
        }

        binding.btnPurchase.isVisible = true
        binding.btnPurchase.isEnabled = !purchaseInFlight
        binding.btnPurchase.alpha = 1f

        // The switch appears only when both offers exist and the trial offer is a real trial, not
        // resolveOffer's non-trial fallback.
        val useTabs = directOffer != null && trialOffer != null && trialAvailable
        binding.swEnableFreeTrial.isVisible = useTabs
        binding.swEnableFreeTrial.text = getString(
            if (selectedPlan == PlanKind.TRIAL) R.string.bl_free_trial_enabled else R.string.bl_enable_free_trial
        )
        binding.rowDirect.isVisible = directOffer != null
        binding.rowTrial.isVisible = trialOffer != null
        binding.rowDirect.isClickable = !purchaseInFlight
        binding.rowTrial.isClickable = !purchaseInFlight
        binding.tvBestOffer.isVisible = directOffer != null && shouldShowBestOffer()

        // Setting isChecked fires togglePlan; suppression stops that from looping back into
        // selectPlan.
        withListenersSuppressed {
            binding.swEnableFreeTrial.isChecked = selectedPlan == PlanKind.TRIAL
            binding.rbDirect.isChecked = selectedPlan == PlanKind.DIRECT
            binding.rbTrial.isChecked = selectedPlan == PlanKind.TRIAL
        }

        binding.rowDirect.setBackgroundResource(
            if (selectedPlan == PlanKind.DIRECT)
                R.drawable.bl_bg_plan_selected
            else R.drawable.bl_bg_plan_unselected
        )
        binding.rowTrial.setBackgroundResource(
            if (selectedPlan == PlanKind.TRIAL)
                R.drawable.bl_bg_plan_selected
            else R.drawable.bl_bg_plan_unselected
        )

        val selectedColor = resolveThemeColor(R.attr.blPlanSelectedTextColor)
        val unselectedColor = resolveThemeColor(R.attr.blPlanTextColor)

        directOffer?.let { offer ->
            bindPlanRow(
                primary = binding.tvDirectTitle,
                secondary = binding.tvDirectSubtitle,
                caption = binding.tvDirectPrice,
                offer = offer,
                selected = selectedPlan == PlanKind.DIRECT,
                unselectedColor = unselectedColor,
                selectedColor = selectedColor
            )
            // Built from the texts just bound, leaving out the subtitle when it is hidden.
            // Example: texts "A", hidden, "C" give "A, C".
            binding.rowDirect.contentDescription = joinNonBlank(
                binding.tvDirectTitle.text,
                binding.tvDirectSubtitle.takeIf { it.isVisible }?.text,
                binding.tvDirectPrice.text
            )
        }

        trialOffer?.let { offer ->
            bindPlanRow(
                primary = binding.tvTrialTitle,
                secondary = binding.tvTrialSubtitle,
                caption = binding.tvTrialPrice,
                offer = offer,
                selected = selectedPlan == PlanKind.TRIAL,
                unselectedColor = unselectedColor,
                selectedColor = selectedColor
            )
            binding.rowTrial.contentDescription = joinNonBlank(
                binding.tvTrialTitle.text,
                binding.tvTrialSubtitle.takeIf { it.isVisible }?.text,
                binding.tvTrialPrice.text
            )
        }

        // Only the selected plan's guide texts are shown; the other pair is hidden.
        val showDirectGuide = directOffer != null && selectedPlan == PlanKind.DIRECT
        val showTrialGuide = trialOffer != null && selectedPlan == PlanKind.TRIAL
        binding.tvGuideDirect.isVisible = showDirectGuide
        binding.tvSub2Direct.isVisible = showDirectGuide
        binding.tvGuideTrial.isVisible = showTrialGuide
        binding.tvSub2Trial.isVisible = showTrialGuide
        binding.tvSub3.isVisible = true
        binding.tvPolicy.isVisible = true

        // Non-null here because of the fallbacks above; the guide and subtitle texts go into the
        // visible pair of views.
        val selectedOffer = if (selectedPlan == PlanKind.DIRECT) directOffer else trialOffer
        selectedOffer?.let { offer ->
            val primaryTextView = if (selectedPlan == PlanKind.DIRECT) binding.tvGuideDirect else binding.tvGuideTrial
            val secondaryTextView = if (selectedPlan == PlanKind.DIRECT) binding.tvSub2Direct else binding.tvSub2Trial
            primaryTextView.text = getPriceText(offer)
            secondaryTextView.text = getSubtitleText(offer)
            updateTrialMessage(offer)
        }

        binding.btnPurchase.text = getActionLabel(selectedPlan, selectedOffer)
        applyWindowInsets(
            rootView = binding.root,
            scrollView = binding.scrollView,
            view = binding.view
        )
    }

    // Placeholder plans shown when billing is skipped.
    private fun showPreviewState() {
        binding.llLoading.root.isVisible = false
        binding.clBannerPurchase.isVisible = true
        binding.btnPurchase.isVisible = true
        binding.btnPurchase.isEnabled = true
        binding.btnPurchase.alpha = 1f
        binding.swEnableFreeTrial.isVisible = true
        binding.rowDirect.isVisible = true
        binding.rowTrial.isVisible = true
        binding.rowDirect.isClickable = true
        binding.rowTrial.isClickable = true
        binding.tvBestOffer.isVisible = shouldShowBestOffer()
        // Any plan other than TRIAL is drawn as the direct row being selected.
        val previewTrialSelected = selectedPlan == PlanKind.TRIAL
        binding.swEnableFreeTrial.text = getString(
            if (previewTrialSelected) R.string.bl_free_trial_enabled else R.string.bl_enable_free_trial
        )

        withListenersSuppressed {
            binding.swEnableFreeTrial.isChecked = previewTrialSelected
            binding.rbDirect.isChecked = !previewTrialSelected
            binding.rbTrial.isChecked = previewTrialSelected
        }

        binding.rowDirect.setBackgroundResource(
            if (!previewTrialSelected) R.drawable.bl_bg_plan_selected else R.drawable.bl_bg_plan_unselected
        )
        binding.rowTrial.setBackgroundResource(
            if (previewTrialSelected) R.drawable.bl_bg_plan_selected else R.drawable.bl_bg_plan_unselected
        )

        val selectedColor = resolveThemeColor(R.attr.blPlanSelectedTextColor)
        val unselectedColor = resolveThemeColor(R.attr.blPlanTextColor)
        // All three direct-row colors follow the same rule; the subtitle gets a color here, which
        // bindPlanRow never sets.
        val previewNameColor = if (!previewTrialSelected) selectedColor else unselectedColor
        val previewPriceColor = if (!previewTrialSelected) selectedColor else unselectedColor
        val previewMetaColor = if (!previewTrialSelected) selectedColor else unselectedColor
        binding.tvDirectTitle.setTextColor(previewNameColor)
        binding.tvDirectPrice.setTextColor(previewPriceColor)
        binding.tvDirectSubtitle.setTextColor(previewMetaColor)
        binding.tvDirectTitle.text = getString(R.string.bl_intro_days, 7)
        binding.tvDirectSubtitle.isVisible = true
        binding.tvDirectSubtitle.text = getString(R.string.bl_label_weekly_trial_then, "$11.99")
        binding.tvDirectPrice.text = getString(R.string.bl_price_per_week, "$1.99")
        binding.tvTrialTitle.setTextColor(if (previewTrialSelected) selectedColor else unselectedColor)
        binding.tvTrialPrice.setTextColor(if (!previewTrialSelected) unselectedColor else selectedColor)
        binding.tvTrialTitle.text = getString(R.string.bl_days_free_trial, 3)
        binding.tvTrialSubtitle.isVisible = false
        // Uses the same partial styling as the live trial caption.
        binding.tvTrialPrice.text = wrapTrialPrice("$14.99")
        binding.tvMessageTrial.isInvisible = false
        if (previewTrialSelected) {
            binding.tvMessageTrial.text = getString(R.string.bl_message_trial)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                binding.tvMessageTrial,
                R.drawable.bl_ic_trial,
                0,
                0,
                0
            )
        } else {
            binding.tvMessageTrial.text = getString(R.string.bl_message_no_trial)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                binding.tvMessageTrial,
                R.drawable.bl_ic_no_trial,
                0,
                0,
                0
            )
        }
        binding.tvGuideDirect.isVisible = !previewTrialSelected
        binding.tvSub2Direct.isVisible = !previewTrialSelected
        binding.tvGuideTrial.isVisible = previewTrialSelected
        binding.tvSub2Trial.isVisible = previewTrialSelected
        binding.tvSub3.isVisible = true
        binding.tvPolicy.isVisible = true
        if (!previewTrialSelected) {
            binding.tvGuideDirect.text = getString(
                R.string.bl_description_1_intro,
                "$1.99",
                7, "$11.99"
            )
            binding.tvSub2Direct.text = getString(R.string.bl_description_2_weekly)
        } else {
            binding.tvGuideTrial.text = getString(R.string.bl_description_1_trial, "$14.99", 3)
            binding.tvSub2Trial.text = getString(R.string.bl_description_2_trial, "$14.99")
        }
        binding.btnPurchase.text = getString(
            if (previewTrialSelected) R.string.bl_start_free_trial else R.string.bl_continue
        )
        applyWindowInsets(
            rootView = binding.root,
            scrollView = binding.scrollView,
            view = binding.view
        )
    }

    /**
     * The button stays visible but disabled at half opacity, and the policy links stay reachable.
     * Skeleton and banner visibility are left to updateViews, which set them before calling this.
     */
    private fun showEmptyState() {
        binding.btnPurchase.isVisible = true
        binding.btnPurchase.isEnabled = false
        binding.btnPurchase.alpha = 0.5f
        binding.swEnableFreeTrial.isVisible = false
        binding.rowDirect.isVisible = false
        binding.rowTrial.isVisible = false
        binding.tvBestOffer.isVisible = false
        binding.tvMessageTrial.isInvisible = true
        binding.tvGuideDirect.isVisible = false
        binding.tvSub2Direct.isVisible = false
        binding.tvGuideTrial.isVisible = false
        binding.tvSub2Trial.isVisible = false
        binding.tvSub3.isVisible = false
        binding.tvPolicy.isVisible = true
        applyWindowInsets(
            rootView = binding.root,
            scrollView = binding.scrollView,
            view = binding.view
        )
    }

    /**
     * Fills one plan row in one of three shapes: a free-trial title with the renewal price as
     * caption, an intro title with the renewal subtitle and intro price, or a plain weekly title
     * with the renewal price. Only title and caption get the selection color.
     */
    private fun bindPlanRow(
        primary: TextView,
        secondary: TextView,
        caption: TextView,
        offer: PlanOffer,
        selected: Boolean,
        unselectedColor: Int,
        selectedColor: Int
    ) {
        val planColor = if (selected) selectedColor else unselectedColor
        primary.setTextColor(planColor)
        caption.setTextColor(planColor)
        // Isolated so the price keeps its own direction inside right-to-left sentences.
        val renewalPrice = wrapBidi(offer.renewalFormattedPrice)
        if (offer.hasFreeTrial) {
            // A missing trial period shows as 0 days rather than failing.
            val trialDays = offer.freeTrialPeriod?.getDays() ?: 0
            primary.text = getString(R.string.bl_days_free_trial, trialDays)
            secondary.isVisible = false
            caption.text = wrapTrialPrice(renewalPrice)
            return
        }

        if (offer.hasIntroPrice) {
            // Total intro length; see calculateTotal for the arithmetic.
            val totalDays = calculateTotal(offer)
            val introPrice = wrapBidi(offer.introFormattedPrice ?: "")
            primary.text = getString(R.string.bl_intro_days, totalDays)
            secondary.isVisible = true
            secondary.text = getString(
                R.string.bl_label_weekly_trial_then,
                renewalPrice
            )
            caption.text = getString(
                R.string.bl_price_per_week,
                introPrice
            )
            return
        }

        primary.text = getString(R.string.bl_weekly)
        secondary.isVisible = false
        caption.text = getString(R.string.bl_price_per_week, renewalPrice)
    }

    /**
     * Formats the trial caption and gives the text before the price the subtitle's size and
     * typeface, while the price keeps the caption's own style.
     */
    private fun wrapTrialPrice(renewalPrice: CharSequence): CharSequence {
        val full = getString(R.string.bl_label_weekly_trial_then, renewalPrice)
        val start = full.indexOf(renewalPrice.toString())
        // If the price is not found (-1) or starts the string (0), there is no prefix to style and
        // the plain string is returned. Example: with the price starting at index 10, characters 0
        // to 9 get both spans.
        if (start <= 0) return full
        return buildSpannedString {
            append(full)
            setSpan(
                AbsoluteSizeSpan(binding.tvDirectSubtitle.textSize.toInt()),
                0,
                start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                TypefaceSpan(binding.tvDirectSubtitle.typeface ?: Typeface.DEFAULT),
                0,
                start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Shows the trial or no-trial notice with its start icon; it always makes the message visible
     * again after showEmptyState hid it.
     */
    private fun updateTrialMessage(offer: PlanOffer) {
        val isTrial = offer.hasFreeTrial
        binding.tvMessageTrial.isInvisible = false
        if (isTrial) {
            binding.tvMessageTrial.text = getString(R.string.bl_message_trial)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                binding.tvMessageTrial,
                R.drawable.bl_ic_trial,
                0,
                0,
                0
            )
        } else {
            binding.tvMessageTrial.text = getString(R.string.bl_message_no_trial)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                binding.tvMessageTrial,
                R.drawable.bl_ic_no_trial,
                0,
                0,
                0
            )
        }
    }

    /**
     * Intro days multiplied by cycles, with cycles raised to at least 1. Example: a 7-day period
     * with 0 cycles gives 7, and a 7-day period with 4 cycles gives 28.
     */
    private fun calculateTotal(offer: PlanOffer): Int {
        val introDays = offer.introPeriod?.getDays() ?: 0
        val cycles = max(1, offer.introPriceCycles)
        return introDays * cycles
    }

    /**
     * Returns the raw data field, which holds the color only when the attribute resolves to a
     * color value rather than a resource reference.
     */
    private fun resolveThemeColor(attr: Int): Int {
        val typed = TypedValue()
        theme.resolveAttribute(attr, typed, true)
        return typed.data
    }

    protected open fun getNotrialProductIds(): List<String> {
        return NOTRIAL_PRODUCT_IDS
    }

    /**
     * Tries a trial plan with the promo code first and flags it true; otherwise it resolves a
     * direct plan from the same primary product with no offer tag and flags it false. The flag
     * becomes trialAvailable.
     */
    private fun resolveOffer(primaryDetails: ProductDetails?): Pair<PlanOffer?, Boolean> {
        PlanOfferResolver.resolveTrialPlan(
            primaryDetails,
            getPromoCode()
        )?.let { trial ->
            return trial to true
        }

        return PlanOfferResolver.resolveDirectPlan(
            primaryDetails,
            null
        ) to false
    }

    /**
     * Wires close, purchase, both rows and the free-trial switch; row taps select and buy in one
     * step.
     */
    private fun bindClickListeners() {
        val closeTarget = view@{ view: View ->
            onCloseClicked(view)
        }
        binding.btnClose.setOnClickListener(closeTarget)
        val purchaseTarget = view@{ view: View ->
            onPurchaseClicked(view)
        }
        binding.btnPurchase.setOnClickListener(purchaseTarget)
        val directTarget = view@{ view: View -> onDirectClicked(view) }
        binding.rowDirect.setOnClickListener(directTarget)
        val trialTarget = view@{ view: View -> onTrialClicked(view) }
        binding.rowTrial.setOnClickListener(trialTarget)
        // Ignored while suppressed or while a purchase runs. Checked means TRIAL; if that plan has
        // no offer, refreshContent redraws and the switch snaps back to the current plan.
        val togglePlan = { _: CompoundButton, checked: Boolean ->
            if (!suppressListeners && !purchaseInFlight) {
                val nextPlan = if (checked) PlanKind.TRIAL else PlanKind.DIRECT
                if (skipBilling || (if (nextPlan == PlanKind.TRIAL) trialOffer else directOffer) != null) {
                    selectPlan(nextPlan)
                } else {
                    refreshContent()
                }
            }
        }
        binding.swEnableFreeTrial.setOnCheckedChangeListener(togglePlan)
    }

    /**
     * State is set before onPlanChanged so the hook sees the new plan, and the redraw comes last.
     */
    private fun selectPlan(kind: PlanKind) {
        userHasChosen = true
        selectedPlan = kind
        onPlanChanged(kind)
        refreshContent()
    }

    protected open fun onPlanChanged(kind: PlanKind) {
    }

    protected open fun onViewsUpdated() {
    }

    /**
     * finally clears the flag even if the action throws, so the switch cannot stay deaf.
     */
    private fun withListenersSuppressed(action: () -> Unit) {
        suppressListeners = true
        try {
            action()
        } finally {
            suppressListeners = false
        }
    }

    private fun onCloseClicked(view: View?) {
        finish()
    }

    private fun onPurchaseClicked(view: View?) {
        startPurchase()
    }

    /**
     * In preview mode the selection changes, but startPurchase then returns at once.
     */
    private fun onDirectClicked(view: View?) {
        if (purchaseInFlight || (!skipBilling && directOffer == null)) return
        selectPlan(PlanKind.DIRECT)
        startPurchase()
    }

    private fun onTrialClicked(view: View?) {
        if (purchaseInFlight || (!skipBilling && trialOffer == null)) return
        selectPlan(PlanKind.TRIAL)
        startPurchase()
    }

    /**
     * Guard order: preview mode, a flow already running, then a 600 ms debounce on
     * elapsedRealtime, which wall-clock changes do not affect. Example: taps at 10,000 and 10,400
     * ms keep only the first; a tap at 10,700 ms passes. Only accepted taps update lastClickTime.
     */
    private fun startPurchase() {
        if (skipBilling || purchaseInFlight) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < CLICK_DEBOUNCE_MS) return
        lastClickTime = now

        if (hasAnyPurchase()) {
            finish()
            return
        }

        // Re-resolves the offer from PurchaseCache instead of reusing trialOffer or directOffer,
        // using the same resolver calls as applyProductDetails.
        val offer = when (selectedPlan) {
            PlanKind.TRIAL -> resolveOffer(
                PurchaseCache.getInstance().getProductDetail(getPrimaryProductId())
            ).first
            PlanKind.DIRECT -> {
                val activeProductIds = getActiveProductIds()
                val productDetails = activeProductIds.associateWith { productId ->
                    PurchaseCache.getInstance().getProductDetail(productId)
                }
                PlanOfferResolver.resolveDirectAmongProducts(
                    activeProductIds,
                    productDetails,
                    getOfferTag()
                )
            }
        }

        // A null offer ends the attempt with no flow and no state change.
        if (offer != null) {
            // Set and drawn before launching, so the button is already disabled when the billing
            // sheet opens.
            purchaseInFlight = true
            updateViews()
            launchPurchaseModel(
                offer,
                object : BillingActivityLifeCycle.PurchaseFlowListener {
                    override fun onPurchaseResult(billingResult: BillingResult, purchases: List<Purchase>?) {
                        // Cleared first. On success the purchase is recorded before the subclass
                        // callback, result and finish; otherwise a redraw re-enables the controls.
                        purchaseInFlight = false
                        if (hasAnyPurchase()) {
                            AppPrefs.setPurchased(this@DualWeeklyPurchaseActivity, true)
                            onPurchaseResult(billingResult, purchases)
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            updateViews()
                        }
                    }

                    override fun onPurchaseFlowEnded() = Unit
                }
            )
        }
    }

    /**
     * Puts the remote variant first, followed by the no-trial ids, with blanks dropped and
     * duplicates removed. Example: variant "b" with ["a", "b", "c"] gives ["b", "a", "c"].
     */
    private fun getActiveProductIds(): List<String> {
        return (listOf(getRemoteProductId()) + getNotrialProductIds())
            .filter { id -> id.isNotBlank() }
            .distinct()
    }

    /**
     * After LOADING_TIMEOUT_MS with no billing callback, billing is treated as failed and the
     * empty state is drawn.
     */
    private fun startLoadingTimeout() {
        val runnable = Runnable {
            if (!billingResponded) {
                billingFailed = true
                loadingEvent.value = false
                updateViews()
            }
        }
        timeoutRunnable = runnable
        handler.postDelayed(runnable, LOADING_TIMEOUT_MS)
    }

    /**
     * Skipped when the subclass disables pulsing or, on API 26 and up, when system animations are
     * turned off.
     */
    private fun startPulseAnimation() {
        if (!shouldPulseLogo()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) return

        // Nine keyframes spread evenly over 1400 ms fall 175 ms apart: peaks of 1.1 at 175 and 525
        // ms, back to 1 by 700 ms, then held at rest until the cycle restarts.
        val scaleX = ObjectAnimator.ofFloat(
            binding.animationView,
            "scaleX",
            1f, 1.1f, 1f, 1.1f, 1f, 1f, 1f, 1f, 1f
        ).apply {
            duration = 1400
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
        val scaleY = ObjectAnimator.ofFloat(
            binding.animationView,
            "scaleY",
            1f, 1.1f, 1f, 1.1f, 1f, 1f, 1f, 1f, 1f
        ).apply {
            duration = 1400
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

        // Both axes run in one set so they stay in step and can be paused, resumed and cancelled
        // together.
        pulseAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            start()
        }
    }

    /**
     * Null and blank parts are skipped, so no stray ", " separators appear.
     */
    private fun joinNonBlank(vararg values: CharSequence?): String {
        return values
            .mapNotNull { value -> value?.toString() }
            .filter { value -> value.isNotBlank() }
            .joinToString(", ")
    }

    /**
     * Guide text for the selected plan in the same three cases as bindPlanRow. The trial text
     * takes the renewal price and trial days; the intro text takes the intro price, total days and
     * renewal price.
     */
    private fun getPriceText(offer: PlanOffer): String {
        val normalPrice = wrapBidi(offer.renewalFormattedPrice)
        if (offer.hasFreeTrial) {
            val trialDays = offer.freeTrialPeriod?.getDays() ?: 0
            return getString(
                R.string.bl_description_1_trial,
                normalPrice,
                trialDays
            )
        }

        if (offer.hasIntroPrice) {
            val offPrice = wrapBidi(offer.introFormattedPrice ?: "")
            val promoTotal = calculateTotal(offer)
            return getString(
                R.string.bl_description_1_intro,
                offPrice,
                promoTotal,
                normalPrice
            )
        }

        return getString(R.string.bl_description_1_2, normalPrice)
    }

    /**
     * Only free-trial offers mention the renewal price; every other offer gets the fixed weekly
     * text.
     */
    private fun getSubtitleText(offer: PlanOffer): String {
        return if (offer.hasFreeTrial) {
            val normalPrice = wrapBidi(offer.renewalFormattedPrice)
            getString(R.string.bl_description_2_trial, normalPrice)
        } else {
            getString(R.string.bl_description_2_weekly)
        }
    }

    protected open fun getPromoCode(): String? = null

    protected open fun shouldSkipBilling(): Boolean = false

    protected open fun getExtraProductIds(): List<String> = listOf()

    /**
     * Uses BidiFormatter's default instance, which follows the default locale's text direction.
     */
    private fun wrapBidi(priceText: String): String = BidiFormatter.getInstance().unicodeWrap(priceText)

    companion object {
        const val KEY_PURCHASE_IS_WEEKLY = "purchase_is_weekly"
        // Bundle keys read in onCreate and written in onSaveInstanceState.
        const val KEY_SELECTED_PLAN = "bl_selected_plan"
        const val KEY_USER_HAS_CHOSEN = "bl_user_has_chosen"
        const val KEY_PURCHASE_IN_FLIGHT = "bl_purchase_in_flight"
        const val CLICK_DEBOUNCE_MS = 600L
        const val LOADING_TIMEOUT_MS = 15000L
        const val TRIAL_PRODUCT_ID = "weekly_trial3d_2026"

        val NOTRIAL_PRODUCT_IDS: List<String> = listOf(
            "weekly_notrial_1_2026",
            "weekly_notrial_2_2026",
            "weekly_notrial_3_2026",
        )
    }

    /**
     * A MetricAffectingSpan that sets the typeface both when drawing and when measuring, so text
     * widths match the glyphs drawn.
     */
    class TypefaceSpan(
        private val typeface: Typeface
    ) : MetricAffectingSpan() {
        override fun updateDrawState(textPaint: TextPaint) {
            applyTypeface(textPaint)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyTypeface(paint)
        }

        fun applyTypeface(paint: TextPaint) {
            paint.typeface = typeface
        }
    }
}
