/*
 * Shows a subscription paywall with a weekly and a yearly plan, fills in their prices and trial
 * text from Play Billing product details, and starts a purchase for the chosen plan. Subclasses
 * supply the product IDs, the feature rows and the billing callbacks. The listener from
 * createBillingHelper waits for billing setup, then observes product details and passes each map
 * to applyProductDetails, which also stores it in ProductDetailsStore so a later onCreate can show
 * prices at once. The loading event switches between the spinner and the purchase controls, and
 * updateSelection turns the switch states and trialDays into visible texts. A confirmed purchase
 * sets AppPrefs, notifies the subclass and finishes with RESULT_OK.
 */
package com.lanbenix.billing.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.billing.SingleLiveEvent
import com.lanbenix.billing.base.BaseBillingActivity
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.billing.BillingEventListener
import com.lanbenix.billing.ext.applyEdgeToEdgeStyle
import com.lanbenix.billing.ext.buildTermsPrivacySpan
import com.lanbenix.billing.ext.getPriceAndAmount
import com.lanbenix.billing.ext.openPrivacyPolicy
import com.lanbenix.billing.ext.openTermsOfService
import com.bumptech.glide.Glide
import databinding.ActivityNewYearlyPurchaseBinding
import app.prefs.AppPrefs

abstract class NewYearlyPurchaseActivity : BaseBillingActivity() {

    /**
     * Holds the Bundle key under which onSaveInstanceState stores whether the weekly plan was
     * selected, so onCreate can restore it.
     */
    companion object {
        const val KEY_PURCHASE_IS_WEEKLY = "purchase_is_weekly"
    }

    /** Feature rows shown in the comparison card. */
    abstract val featureItems: List<FeatureItem>

    /**
     * Decides whether onResume and onPause resume and pause the Lottie view; the pulse scaling
     * runs either way.
     */
    abstract fun isAnimationEnabled(): Boolean
    /**
     * Key looked up in the product-details maps and in PurchaseCache when the weekly plan is shown
     * or bought.
     */
    abstract val weeklyProductId: String
    abstract val yearlyProductId: String

    /**
     * Called after product details are first loaded, both when the screen stays open and when it
     * finishes because a purchase already exists.
     */
    abstract fun onBillingSetupSuccess()
    abstract fun onBillingError(errorCode: Int, message: String)
    /**
     * Receives the purchase result only after hasAnyPurchase() reports a purchase, just before
     * this screen finishes with RESULT_OK.
     */
    abstract fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)

    /**
     * Passed through unchanged to the billing listener as the one-time product IDs to query.
     */
    abstract fun getInAppIds(): List<String>

    abstract fun getSubscriptionIds(): List<String>

    /** Amount of free-trial days for the weekly plan. 0 = no trial. */
    var trialDays: Int = 0

    /**
     * Lazy, so createContentView and every view access share one inflated binding.
     */
    private val binding by lazy { ActivityNewYearlyPurchaseBinding.inflate(layoutInflater) }
    /**
     * Drives observeLoading; true shows the spinner and hides the purchase controls.
     */
    private val loading = SingleLiveEvent<Boolean>()

    // --- Layout ---------------------------------------------------------

    override fun createContentView(): View = binding.root

    /**
     * The billing layer reports to this listener, which forwards each event to the subclass's
     * matching abstract method.
     */
    override fun createBillingHelper() = object : BillingEventListener {
        override fun onProductsLoaded() {
            // Setup is done, so the loading state is cleared.
            loading.postValue(false)

            // With an existing purchase the paywall is not needed, so it closes without observing
            // prices.
            if (hasAnyPurchase()) {
                finish()
            } else {
                val result = billingLifeCycle?.productDetailsLiveData
                // Observing with this activity as owner stops updates once it is destroyed; every
                // new details map re-renders prices.
                result?.observe(this@NewYearlyPurchaseActivity) { productDetails ->
                    applyProductDetails(productDetails)
                }
            }
            this@NewYearlyPurchaseActivity.onBillingSetupSuccess()
        }

        override fun getInAppProductIds(): List<String> = this@NewYearlyPurchaseActivity.getInAppIds()

        override fun getSubscriptionProductIds(): List<String> =
            this@NewYearlyPurchaseActivity.getSubscriptionIds()

        // Shared by setup and product-query failures, so the spinner never stays up after an
        // error.
        override fun onBillingError(errorCode: Int, message: String) {
            // Clear loading so the UI isn't stuck in the spinner state.
            loading.postValue(false)
            this@NewYearlyPurchaseActivity.onBillingError(errorCode, message)
        }

        // These events are ignored; only setup, product and error events affect this screen.
        override fun onServiceError() {}
        override fun onPurchasesLoaded(purchases: List<Purchase>) {}
        override fun onServiceDisconnected() {}
        override fun initialize() {
            // Registering the billing lifecycle as an observer lets it follow this activity's
            // lifecycle; without it, it receives no lifecycle callbacks.
            billingLifeCycle?.let { lifecycle.addObserver(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        // Shows the spinner until product details arrive, either from the cache below or from
        // onProductsLoaded.
        loading.postValue(true)
        initView()
        setupClickListeners()
        // Observation starts after initView, so the posted loading value is applied to views that
        // already exist.
        observeLoading()

        // Restore weekly flag
        val wasWeekly = savedInstanceState?.getBoolean(KEY_PURCHASE_IS_WEEKLY) ?: true
        // With no saved state this defaults to the weekly plan, the same default
        // setupClickListeners sets.
        binding.swWeekly.isChecked = wasWeekly
        // Called directly because the checked-change listeners ignore a switch being set to false,
        // so restoring false would otherwise leave the texts unchanged.
        updateSelection()

        // Apply cached product details immediately if available
        if (ProductDetailsStore.productDetails.isEmpty()) {
            loading.postValue(true)
        } else {
            loading.postValue(false)
            applyProductDetails(ProductDetailsStore.productDetails)
        }

        // Runs for the life of the activity; each cycle has two quick pulses followed by a rest.
        startPulseAnimation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PURCHASE_IS_WEEKLY, binding.swWeekly.isChecked)
    }

    /**
     * Purchases start either from the main button or from a plan tap, so a plan's product must
     * already be in PurchaseCache; a null lookup makes launchPurchase do nothing.
     */
    private fun setupClickListeners() {
        binding.apply {
            btnPurchase.setOnClickListener {
                val selectedProduct = if (swYearly.isChecked) {
                    PurchaseCache.getInstance().getProductDetail(yearlyProductId)
                } else {
                    PurchaseCache.getInstance().getProductDetail(weeklyProductId)
                }
                launchPurchase(selectedProduct)
            }

            btnClose.setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }

            // Enable Free Trial switch — syncs with weekly/yearly radio buttons
            swEnableFreeTrial.setOnCheckedChangeListener { _, isChecked ->
                swYearly.isChecked = !isChecked
                swWeekly.isChecked = isChecked
            }

            // Radio-button behavior: only one can be checked at a time
            swYearly.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    swWeekly.isChecked = false
                    updateSelection()
                }
            }

            swWeekly.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    swYearly.isChecked = false
                    updateSelection()
                }
            }

            // Tapping a plan also starts its purchase right away, besides the checked-change
            // handling above.
            swYearly.setOnClickListener {
                swWeekly.isChecked = false
                val productDetails = PurchaseCache.getInstance().getProductDetail(yearlyProductId)
                launchPurchase(productDetails)
            }

            swWeekly.setOnClickListener {
                swYearly.isChecked = false
                val productDetails = PurchaseCache.getInstance().getProductDetail(weeklyProductId)
                launchPurchase(productDetails)
            }

            // Default selection, set after the listeners exist so it runs through the weekly
            // checked-change path.
            swWeekly.isChecked = true
        }
    }

    // --- Layout / UI setup ----------------------------------------------

    /**
     * Core initialisation: background image, feature list, terms/privacy label.
     */
    private fun initView() {
        // Loads the background image and limits the title width.
        onDelayElapsed()

        // The adapter gets featureItems once here; later changes to the list are not shown.
        binding.rvFeatures.apply {
            adapter = PlanComparisonAdapter().apply { setItems(featureItems) }
            layoutManager = LinearLayoutManager(
                this@NewYearlyPurchaseActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
        }

        // Resolves the theme's link colour; with resolveRefs true, data holds the colour value
        // itself.
        val linkColorValue = TypedValue()
        theme.resolveAttribute(R.attr.linkColor, linkColorValue, true)
        val linkColor = linkColorValue.data

        val termsLabel = getString(R.string.bl_terms)
        val privacyLabel = getString(R.string.bl_privacy_policy)
        // The description is formatted with both labels, so buildTermsPrivacySpan can find them in
        // the text and link each one.
        val termsText = getString(
            R.string.bl_description_terms_and_privacy_policy,
            termsLabel,
            privacyLabel
        )

        binding.tvTerms.apply {
            text = buildTermsPrivacySpan(
                text = termsText,
                tvTerms = termsLabel,
                tvPrivacy = privacyLabel,
                linkColor = linkColor,
                onOpenTerms = { openTermsOfService() },
                onOpenPrivacyPolicy = { openPrivacyPolicy() }
            )
            // Clickable spans only respond to taps when the TextView uses LinkMovementMethod.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Applied again in updateSelection, because changing visibility there alters the layout.
        applyWindowInsets(
            binding.root,
            binding.scrollView,
            binding.view
        )
    }

    /**
     * Loads the themed background image once the view is posted and limits the
     * title width to the space left beside the badge.
     */
    override fun onDelayElapsed() {
        val outValue = TypedValue()
        // Resolves only the resource id of the themed image; the image itself loads after the view
        // is posted.
        theme.resolveAttribute(R.attr.backgroundImage, outValue, true)
        val activity = this
        binding.ivBackground.post {
            // Only load the image if the Activity is still alive.
            if (!activity.isFinishing && !activity.isDestroyed) {
                // override(1000) limits the decoded size to 1000 px for both sides, which keeps a
                // full-screen background's memory use bounded.
                Glide.with(activity)
                    .load(outValue.resourceId)
                    .override(1000)
                    .into(activity.binding.ivBackground)
            }
        }

        // Width left beside the badge, e.g. title row 900 px minus badge 120 px gives a 780 px
        // limit; widths are whatever the views report when this runs.
        binding.tvTitle.maxWidth = binding.llTitle.width - binding.ivBadge.width
    }

    private fun observeLoading() {
        loading.observe(this) { isLoading ->
            binding.llLoading.root.isVisible = isLoading!!
            // INVISIBLE rather than GONE keeps the banner and button space reserved, so the layout
            // does not jump when loading ends.
            binding.clBannerPurchase.isInvisible = isLoading
            binding.btnPurchase.isInvisible = isLoading
        }
    }

    // --- Purchase action ------------------------------------------------

    private fun launchPurchase(productDetails: ProductDetails?) {
        productDetails?.let {
            launchPurchaseFlow(it, object : BillingActivityLifeCycle.PurchaseFlowListener {
                override fun onPurchaseResult(
                    billingResult: BillingResult,
                    purchases: List<Purchase>?
                ) {
                    // Results without a purchase, such as a cancellation, leave the paywall open
                    // with nothing recorded.
                    if (!hasAnyPurchase()) return
                    // The flag is saved before the subclass callback and finish, so code after
                    // this screen already sees the app as purchased.
                    AppPrefs.setPurchased(this@NewYearlyPurchaseActivity, true)
                    this@NewYearlyPurchaseActivity.onPurchasesUpdated(
                        billingResult,
                        purchases
                    )
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onPurchaseFlowEnded() {
                    // No-op
                }
            })
        }
    }

    // --- Plan selection UI ----------------------------------------------

    private fun updateSelection() {
        binding.apply {
            // The trial is offered only for weekly with a positive trial, e.g. weekly with
            // trialDays 3 shows the trial message and continueFreeTrial, while yearly or trialDays
            // 0 shows continueSubscribe.
            val isWeeklySelected = swWeekly.isChecked && trialDays > 0

            tvMessageTrial.isInvisible = !isWeeklySelected
            if (isWeeklySelected) {
                btnPurchase.text = getString(R.string.continueFreeTrial)
            } else {
                btnPurchase.text = getString(R.string.continueSubscribe)
            }
            // Keeps the trial switch in step when the plan changes from the plan switches
            // themselves.
            swEnableFreeTrial.isChecked = swWeekly.isChecked
            tvGuideWeekly.isVisible = swWeekly.isChecked
            tvSub2Weekly.isVisible = swWeekly.isChecked
            tvGuideYearly.isVisible = !swWeekly.isChecked
            tvSub2Yearly.isVisible = !swWeekly.isChecked
            applyWindowInsets(root, scrollView, view)
        }
    }

    // --- Price & trial helpers ------------------------------------------

    private fun applyProductDetails(productDetails: Map<String, ProductDetails>) {
        val yearlyProduct = productDetails[yearlyProductId]
        // The yearly texts change only when getPriceAndAmount returns a value; otherwise the
        // previous texts stay.
        getPriceAndAmount(yearlyProduct)?.let {
            val yearlyPriceText = getPriceText(yearlyProduct)

            binding.tvYearlyPrice.text = yearlyPriceText
            binding.tvGuideYearly.text = getString(
                R.string.yearlyPrice,
                yearlyPriceText
            )
            binding.tvSub2Yearly.text = getString(R.string.yearlyNote)
        }
        val weeklyProduct = productDetails[weeklyProductId]
        weeklyProduct?.let {
            val weeklyPriceText = getPriceText(weeklyProduct)
            // The value from getPriceInt becomes trialDays and selects between the trial and
            // no-trial texts below.
            trialDays = getPriceInt(weeklyProduct)

            // The trial switch is hidden when the weekly plan has no trial, so it cannot select a
            // trial that does not exist.
            binding.swEnableFreeTrial.isVisible = trialDays > 0
            if (trialDays > 0) {
                binding.tvTrialDays.text = getString(
                    R.string.trialDaysFormat,
                    trialDays
                )
                binding.tvGuideWeekly.text = getString(
                    R.string.weeklyThenFormat,
                    weeklyPriceText,
                    trialDays
                )
                binding.tvThen.isVisible = true
            } else {
                binding.tvTrialDays.text = getString(
                    R.string.noTrialLabel
                )
                binding.tvGuideWeekly.text = getString(
                    R.string.weeklyOnlyPrice,
                    weeklyPriceText
                )
                binding.tvThen.isVisible = false
            }

            binding.tvWeeklyPrice.text = weeklyPriceText
            binding.tvSub2Weekly.text =
                getString(R.string.weeklyBilling, weeklyPriceText)

            val isWeeklySelected = binding.swWeekly.isChecked && trialDays > 0

            binding.tvMessageTrial.isInvisible = !isWeeklySelected
        }
        // Evaluated outside the weekly block, so the button text is set even when the map has no
        // weekly product, using the previous trialDays.
        if (binding.swWeekly.isChecked && trialDays > 0) {
            binding.btnPurchase.text =
                getString(R.string.continueFreeTrial)
        } else {
            binding.btnPurchase.text =
                getString(R.string.continueSubscribe)
        }

        // Cached for later onCreate calls, which fill prices from this map before billing reports
        // back.
        ProductDetailsStore.productDetails = productDetails
    }

    private fun updatePrices() {
        val yearlyPriceText = "$39.99"

        binding.apply {
            tvYearlyPrice.text = yearlyPriceText
            tvGuideYearly.text = getString(R.string.yearlyPrice, yearlyPriceText)
            tvSub2Yearly.text = getString(R.string.yearlyNote)
        }
        val weeklyPriceText = "$9.99"

        trialDays = 3

        binding.apply {
            swEnableFreeTrial.isVisible = trialDays > 0
            if (trialDays > 0) {
                tvTrialDays.text = getString(R.string.trialDaysFormat, trialDays)
                tvGuideWeekly.text =
                    getString(R.string.weeklyThenFormat, weeklyPriceText, trialDays)
                tvThen.isVisible = true
            } else {
                tvTrialDays.text = getString(R.string.noTrialLabel)
                tvGuideWeekly.text =
                    getString(R.string.weeklyOnlyPrice, weeklyPriceText)
                tvThen.isVisible = false
            }

            tvWeeklyPrice.text = weeklyPriceText
            tvSub2Weekly.text =
                getString(R.string.weeklyBilling, weeklyPriceText)

            val isWeeklySelected = swWeekly.isChecked && trialDays > 0

            tvMessageTrial.isInvisible = !isWeeklySelected
        }
        if (binding.swWeekly.isChecked && trialDays > 0) {
            binding.btnPurchase.text =
                getString(R.string.continueFreeTrial)
        } else {
            binding.btnPurchase.text =
                getString(R.string.continueSubscribe)
        }
    }

    private fun startPulseAnimation() {
        // Nine keyframes over 1400 ms give eight steps of 175 ms: scale peaks at 175 and 525 ms,
        // is back to 1 at 700 ms and stays there until 1400 ms.
        val scaleXAnimator = ObjectAnimator.ofFloat(
            binding.lottieView,
            "scaleX",
            1f, 1.1f, 1f, 1.1f, 1f, 1f, 1f, 1f, 1f
        ).apply {
            duration = 14 * 100L // ~1400ms per cycle
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

        val scaleYAnimator = ObjectAnimator.ofFloat(
            binding.lottieView,
            "scaleY",
            1f, 1.1f, 1f, 1.1f, 1f, 1f, 1f, 1f, 1f
        ).apply {
            duration = 14 * 100L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

        // Both axes share duration and keyframes, so starting them together gives an even scale
        // pulse.
        AnimatorSet().apply {
            playTogether(scaleXAnimator, scaleYAnimator)
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        // The Lottie playback is controlled only when the subclass enables animation; the
        // ObjectAnimator pulse keeps running regardless.
        if (isAnimationEnabled()) {
            binding.lottieView.resumeAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAnimationEnabled()) {
            binding.lottieView.pauseAnimation()
        }
    }

}
