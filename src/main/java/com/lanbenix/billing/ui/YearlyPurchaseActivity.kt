package com.lanbenix.billing.ui

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.billing.BillingResources
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.SingleLiveEvent
import com.lanbenix.billing.base.BaseBillingActivity
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.billing.BillingEventListener
import com.lanbenix.billing.ext.applyEdgeToEdgeStyle
import com.lanbenix.billing.ext.buildFreeTrialSpan
import com.lanbenix.billing.ext.buildTermsPrivacySpan
import com.lanbenix.billing.ext.buildWeeklyTrialSpan
import com.lanbenix.billing.ext.getPriceAndAmount
import com.lanbenix.billing.ext.openPrivacyPolicy
import com.lanbenix.billing.ext.openTermsOfService
import com.bumptech.glide.Glide
import app.prefs.AppPrefs
import databinding.ActivityYearlyPurchaseBinding

/**
 * An abstract base activity that hosts both weekly and yearly subscription options,
 * handles billing lifecycle, UI updates, and free‑trial logic. Subclasses must implement
 * product IDs, feature lists, and post‑result handling.
 */
abstract class YearlyPurchaseActivity : BaseBillingActivity() {
    /**
     * ViewBinding instance for the purchase layout.
     */
    val binding: ActivityYearlyPurchaseBinding by lazy {
        ActivityYearlyPurchaseBinding.inflate(
            layoutInflater
        )
    }

    /**
     * Return true if the activity should show the animation view.
     */
    abstract fun hasAnimation() : Boolean

    /**
     * Provide the list of feature items displayed in the comparison list.
     */
    abstract fun getFeatures(): List<FeatureItem>

    /**
     * Provide the ID of the weekly subscription product.
     */
    abstract fun getWeeklyProductId(): String

    /**
     * Provide the ID of the yearly subscription product.
     */
    abstract fun getYearlyProductId(): String

    /**
     * Provide all product IDs that should be fetched.
     */
    abstract fun getProductIds(): List<String>

    /**
     * Provide all subscription product IDs to be fetched.
     */
    abstract fun getSubscriptionIds(): List<String>

    /**
     * Called when billing setup succeeds.
     */
    abstract fun onBillingReady()

    /**
     * Called after a purchase flow returns and the user owns a purchase.
     *
     * @param result The billing result of the purchase flow.
     * @param purchases The list of purchases returned by the flow.
     */
    abstract fun onPurchaseResult(result: BillingResult, purchases: List<Purchase>?)

    /**
     * Called when a billing error occurs.
     *
     * @param errorCode   The billing response code.
     * @param debugMessage A message describing the error.
     */
    abstract fun onBillingError(errorCode: Int, debugMessage: String)

    /**
     * Billing event listener that updates UI based on product details and purchase state.
     */
    override fun createBillingHelper(): BillingEventListener {
        return object : BillingEventListener {
            override fun onPurchasesLoaded(purchases: List<Purchase>) {
            }

            override fun getSubscriptionProductIds(): List<String> {
                return this@YearlyPurchaseActivity.getSubscriptionIds()
            }

            /**
             * Not used in this activity.
             */
            override fun onServiceError() {

            }

            /**
             * Hides the loading overlay, then closes if a purchase is already owned
             * or starts observing product details.
             */
            override fun onProductsLoaded() {
                loadingEvent.value = false
                // An existing purchase closes the screen; prices are only observed when nothing is
                // owned yet.
                if (hasAnyPurchase()) {
                    finish()
                } else {
                    // With no LiveData, the only prices shown are those cached in
                    // ProductDetailsStore.
                    billingLifeCycle?.productDetailsLiveData?.observe(
                        this@YearlyPurchaseActivity,
                        FunctionObserver { updatePrices(it) },
                    )
                }
                // Runs in both branches, including right after finish(), since finish() does not
                // return early from this method.
                this@YearlyPurchaseActivity.onBillingReady()

            }

            override fun getInAppProductIds(): List<String> {
                return this@YearlyPurchaseActivity.getProductIds()
            }

            /**
             * Stops observing the billing lifecycle.
             */
            override fun initialize() {
                // Attaching lets the billing lifecycle follow this activity's lifecycle events,
                // which connect billing.
                billingLifeCycle?.let {
                    lifecycle.addObserver(it)
                }
            }

            /**
             * Not handled in this activity.
             */
            override fun onServiceDisconnected() {}

            /**
             * Handles billing error by dismissing any loading indicator,
             * delegating to subclass implementation of [onBillingError].
             *
             * @param errorCode The billing response code.
             * @param debugMessage The debug message associated with the error.
             */
            override fun onBillingError(errorCode: Int, debugMessage: String) {
                // The overlay is cleared first so it never stays up over an error.
                loadingEvent.value = false
                this@YearlyPurchaseActivity.onBillingError(errorCode, debugMessage)
            }
        }
    }

    /** LiveData used to control visibility of loading indicator. */
    private val loadingEvent = SingleLiveEvent<Boolean>()
    /**
     * Trial length in days. 0 means no trial and hides the switch, the trial message and the
     * free‑trial label.
     */
    var trialDays = 0

    /**
     * Returns the root view inflated by [binding] to be set as content view.
     */
    override fun createContentView(): View {
        return binding.root
    }

    /**
     * Loads the banner image resource and limits the title width to the space
     * left between the two columns.
     */
    override fun onDelayElapsed() {
        val outValue = TypedValue()
        theme.resolveAttribute(
            BillingResources.Attrs.bannerImage, outValue, true
        )
        // safe image loading after view is ready:
        binding.ivBanner.post {
            // The posted block runs later, when the activity may already be closing. Glide refuses
            // to start a load for a destroyed activity, so the load is skipped then.
            if (!isFinishing && !isDestroyed) {
                // override(1000) asks Glide for a 1000 × 1000 px target, so the bitmap is decoded
                // at that bound rather than at the view's measured size.
                Glide.with(this).load(outValue.resourceId).override(1000).into(binding.ivBanner)
            }
        }
        // The title may use the left column's width minus the right column's, e.g. 900 − 300 gives
        // 600 px. Both widths read 0 until the views have been laid out.
        binding.tvTitle.maxWidth = binding.colLeft.width - binding.colRight.width

    }

    /**
     * Standard lifecycle method. Applies edge‑to‑edge,
     * binds UI listeners and observers, and initializes plan UI.
     *
     * @param savedInstanceState Bundle containing any saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        loadingEvent.value = true
        setupContent()
        bindListeners()
        observeLoading()

        // Without saved state, weekly is preselected. A bundle without the key would yield false
        // and pick yearly, but onSaveInstanceState always writes it.
        val isWeekly = savedInstanceState?.getBoolean(PURCHASE_IS_WEEKLY_KEY) ?: true
        // trialDays is still 0 here, so updatePlanUi hides the trial message and shows the
        // purchase label until updatePrices sets a trial length.
        binding.cardWeekly.isChecked = isWeekly
        updatePlanUi()
        // Set again now that observeLoading has attached, so the observer sees the final state.
        // The overlay stays up while no cached details exist; otherwise cached prices are shown
        // straight away.
        if (ProductDetailsStore.productDetails.isEmpty()) {
            loadingEvent.value = true
        } else {
            loadingEvent.value = false
            updatePrices(ProductDetailsStore.productDetails)
        }
    }

    override fun onPause() {
        super.onPause()
        if (hasAnimation()) {
            binding.animationView.pauseAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        if (hasAnimation()) {
            binding.animationView.resumeAnimation()
        }
    }

    /**
     * Persist UI state across configuration changes (e.g. rotation).
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PURCHASE_IS_WEEKLY_KEY, binding.cardWeekly.isChecked)
    }

    /**
     * First‑time setup of comparison list, terms/privacy text, and window insets.
     */
    private fun setupContent() {
        // Runs immediately so the banner starts loading during onCreate.
        onDelayElapsed()

        binding.rvComparison.apply {
            adapter = PlanComparisonAdapter().apply { setItems(getFeatures()) }
            layoutManager = LinearLayoutManager(this@YearlyPurchaseActivity, RecyclerView.VERTICAL, false)
        }

        val linkColor = TypedValue().let {
            // If the attribute cannot be resolved, data stays 0 and the links get a transparent
            // color.
            theme.resolveAttribute(BillingResources.Attrs.linkColor, it, true);
            it.data
        }
        // The same terms and privacy strings are placed in the text and passed as link targets, so
        // both always match.
        val fullText = getString(
            BillingResources.StringIds.bl_description_privacy_policy,
            getString(BillingResources.StringIds.bl_terms),
            getString(BillingResources.StringIds.bl_privacy_policy)
        )
        val spannable = buildTermsPrivacySpan(
            fullText,
            getString(BillingResources.StringIds.bl_terms),
            getString(BillingResources.StringIds.bl_privacy_policy),
            linkColor,
            { openTermsOfService() },
            { openPrivacyPolicy() }
        )
        binding.tvTermsPrivacy.text = spannable
        // ClickableSpans only receive taps when a LinkMovementMethod is set.
        binding.tvTermsPrivacy.movementMethod = LinkMovementMethod.getInstance()

        applyWindowInsets(binding.root, binding.scrollView, binding.view)
    }

    /**
     * Observe [loadingEvent] to toggle loading overlay and hide/content UI.
     */
    private fun observeLoading() {
        loadingEvent.observe(this, FunctionObserver {
            binding.llLoading.root.isVisible = it!!
            // INVISIBLE rather than GONE keeps their space, so the layout does not jump when
            // loading ends.
            binding.clBannerPurchase.visibility = if (it) View.INVISIBLE else View.VISIBLE
            binding.btnPurchase.visibility = if (it) View.INVISIBLE else View.VISIBLE
        })
    }

    /**
     * Launches a purchase flow for the given product details.
     *
     * @param details ProductDetails to purchase.
     */
    private fun startPurchase(details: ProductDetails?) {
        // Details are null when the product has not loaded, and the tap then does nothing.
        details?.let {
            launchPurchaseFlow(
                details, object : BillingActivityLifeCycle.PurchaseFlowListener {
                    override fun onPurchaseResult(
                        result: BillingResult,
                        purchases: List<Purchase>?
                    ) {
                        // Only an owned purchase acts on the result. Preferences are marked first,
                        // then the subclass is told, then RESULT_OK is set before finishing. A
                        // cancelled or failed flow leaves the screen open and the subclass is not
                        // called.
                        if (hasAnyPurchase()) {
                            AppPrefs.setPurchased(this@YearlyPurchaseActivity, true)
                            this@YearlyPurchaseActivity.onPurchaseResult(result, purchases)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    override fun onPurchaseFlowEnded() {

                    }

                })
        }
    }

    /**
     * Fills in placeholder price and trial texts.
     */
    private fun showDefaultPrices() {
        val yearlyText = "$39.99"
        val yearlyPriceMicros = 39_000_000L
        val yearlyPricePair: Pair<Long, String> = Pair(yearlyPriceMicros, "USD")

        binding.cardYearly.text = buildWeeklyTrialSpan(yearlyText, yearlyPricePair)
        binding.tvGuideYearly.text = getString(BillingResources.StringIds.bl_guide_yearly, yearlyText)
        binding.tvSub2Yearly.text = getString(BillingResources.StringIds.bl_sub2_yearly)

        val weeklyPrice = "$9.99"
        val weeklyTrialDays = 3
        trialDays = weeklyTrialDays
        // The placeholder trial length is non-zero, so these defaults show the trial switch and
        // trial texts.
        binding.swEnableFreeTrial.visibility = if (weeklyTrialDays > 0) View.VISIBLE else View.GONE

        if (weeklyTrialDays > 0) {
            binding.cardWeekly.text = buildFreeTrialSpan(weeklyPrice, weeklyTrialDays)
            binding.tvGuideWeekly.text =
                getString(BillingResources.StringIds.bl_guide_weekly_trial, weeklyPrice, weeklyTrialDays)
        } else {
            val template = getString(BillingResources.StringIds.bl_label_price_weekly)
            binding.cardWeekly.text = String.format(template, weeklyPrice)
            binding.tvGuideWeekly.text = getString(BillingResources.StringIds.bl_guide_weekly, weeklyPrice)
        }

        binding.tvSub2Weekly.text = getString(BillingResources.StringIds.bl_sub2_weekly, weeklyPrice)

        var isShowMessageTrial = false
        if (binding.cardWeekly.isChecked) {
            if (trialDays > 0) {
                isShowMessageTrial = true
            }
        }
        binding.tvMessageTrial.visibility = if (isShowMessageTrial) View.VISIBLE else View.INVISIBLE

        if (binding.cardWeekly.isChecked && trialDays > 0) {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_free_trial)
        } else {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_purchase)
        }
    }

    /**
     * Update visibility of trial messages, guides, and button text
     * based on which plan is currently selected.
     */
    private fun updatePlanUi() {
        val isWeekly = binding.cardWeekly.isChecked
        var isShowMessageTrial = false
        if (isWeekly) {
            if (trialDays > 0) {
                isShowMessageTrial = true
            }
        }
        binding.tvMessageTrial.visibility = if (isShowMessageTrial) View.VISIBLE else View.INVISIBLE

        if (isShowMessageTrial) {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_free_trial)
        } else {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_purchase)
        }

        // Changing the switch fires onTrialToggled, which sets the weekly card to the same value
        // and the yearly card to the opposite. A call that leaves the switch unchanged fires
        // nothing, so repeated calls settle.
        binding.swEnableFreeTrial.isChecked = isWeekly
        binding.tvGuideWeekly.visibility = if (isWeekly) View.VISIBLE else View.GONE
        binding.tvSub2Weekly.visibility = if (isWeekly) View.VISIBLE else View.GONE
        binding.tvGuideYearly.visibility = if (isWeekly) View.GONE else View.VISIBLE
        binding.tvSub2Yearly.visibility = if (isWeekly) View.GONE else View.VISIBLE
        applyWindowInsets(binding.root, binding.scrollView, binding.view)
    }

    /**
     * Updates price texts for both plans after product details arrive.
     *
     * @param map map of product IDs to ProductDetails.
     */
    private fun updatePrices(map: Map<String, ProductDetails>) {
        map[getYearlyProductId()]?.let { yearly ->
            val pricePair = getPriceAndAmount(yearly)
            // Without a parsed price, the yearly texts stay as they were.
            if (pricePair != null) {
                val priceText = getPriceText(yearly)
                binding.cardYearly.text = buildWeeklyTrialSpan(priceText, pricePair)
                binding.tvGuideYearly.text = getString(BillingResources.StringIds.bl_guide_yearly, priceText)
                binding.tvSub2Yearly.text = getString(BillingResources.StringIds.bl_sub2_yearly)
            }
        }

        // Without a weekly entry, trialDays keeps its previous value, which the button label below
        // still uses.
        map[getWeeklyProductId()]?.let { weekly ->
            val weeklyPriceText = getPriceText(weekly)
            // The value from getPriceInt is used as the trial length in days, and 0 hides every
            // trial element.
            trialDays = getPriceInt(weekly)
            binding.swEnableFreeTrial.visibility =
                if (trialDays > 0) View.VISIBLE else View.GONE
            if (trialDays > 0) {
                binding.cardWeekly.text =
                    buildFreeTrialSpan(weeklyPriceText, trialDays)
                binding.tvGuideWeekly.text = getString(
                    BillingResources.StringIds.bl_guide_weekly_trial,
                    weeklyPriceText,
                    trialDays
                )
            } else {
                val template = getString(BillingResources.StringIds.bl_label_price_weekly)
                binding.cardWeekly.text = String.format(template, weeklyPriceText)
                binding.tvGuideWeekly.text =
                    getString(BillingResources.StringIds.bl_guide_weekly, weeklyPriceText)
            }
            binding.tvSub2Weekly.text = getString(BillingResources.StringIds.bl_sub2_weekly, weeklyPriceText)

            var isShowMessageTrial = false
            if (binding.cardWeekly.isChecked) {
                if (trialDays > 0) {
                    isShowMessageTrial = true
                }
            }
            binding.tvMessageTrial.visibility =
                if (isShowMessageTrial) View.VISIBLE else View.INVISIBLE
        }

        // Sits outside the weekly block so the button label is recomputed even when only the
        // yearly product arrived.
        if (binding.cardWeekly.isChecked && trialDays > 0) {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_free_trial)
        } else {
            binding.btnPurchase.text = getString(BillingResources.StringIds.bl_button_purchase)
        }

        // Kept so a recreated activity can show prices at once from onCreate without waiting for
        // billing.
        ProductDetailsStore.productDetails = map
    }

    /**
     * Attaches click and check‑change listeners to all interactive views,
     * delegating to the handlers in the companion object.
     */
    private fun bindListeners() {
        binding.btnPurchase.setOnClickListener { onPurchaseClick(binding, this, it) }
        binding.btnBack.setOnClickListener { handleBackClick(this, it) }
        binding.swEnableFreeTrial.setOnCheckedChangeListener { _, isChecked ->
            onTrialToggled(binding, isChecked)
        }
        binding.rgPlan.setOnCheckedChangeListener { _, checkedId ->
            onPlanChanged(this, checkedId)
        }
        // Tapping a card starts its purchase at once rather than only selecting it.
        binding.cardYearly.setOnClickListener { onYearlyButtonClick(this, it) }
        binding.cardWeekly.setOnClickListener { onWeeklyButtonClick(this, it) }
    }

    companion object {
        /** Key used when saving [binding.cardWeekly.isChecked] state. */
        const val PURCHASE_IS_WEEKLY_KEY = "purchase_is_weekly"

        /** Handler for back button clicks. */
        private fun handleBackClick(activity: YearlyPurchaseActivity, view: View) {
            // Going through the dispatcher lets any registered back callbacks run before the
            // default back handling.
            activity.onBackPressedDispatcher.onBackPressed()
        }

        /** Handler for “purchase” button clicks. */
        private fun onPurchaseClick(
            binding: ActivityYearlyPurchaseBinding,
            activity: YearlyPurchaseActivity,
            view: View
        ) {
            // Buys yearly only when its card is checked; any other state buys weekly. Details come
            // from PurchaseCache, not from the map given to updatePrices.
            val details = if (binding.cardYearly.isChecked) {
                PurchaseCache.getInstance().getProductDetail(activity.getYearlyProductId())
            } else {
                PurchaseCache.getInstance().getProductDetail(activity.getWeeklyProductId())
            }
            activity.startPurchase(details)
        }

        /** Handler for “free trial” toggle. */
        private fun onTrialToggled(binding: ActivityYearlyPurchaseBinding, isChecked: Boolean) {
            // Switch on means weekly and off means yearly; the two cards always end up opposite.
            binding.cardYearly.isChecked = !isChecked
            binding.cardWeekly.isChecked = isChecked
        }

        /** Handler for plan radio‑group changes. */
        private fun onPlanChanged(activity: YearlyPurchaseActivity, checkedId: Int) {
            activity.updatePlanUi()
        }

        /** Handler for clicking the **Yearly** card. */
        private fun onYearlyButtonClick(activity: YearlyPurchaseActivity, view: View) {
            val details = PurchaseCache.getInstance().getProductDetail(activity.getYearlyProductId())
            activity.startPurchase(details)
        }

        /** Handler for clicking the **Weekly** card. */
        private fun onWeeklyButtonClick(activity: YearlyPurchaseActivity, view: View) {
            val details = PurchaseCache.getInstance().getProductDetail(activity.getWeeklyProductId())
            activity.startPurchase(details)
        }
    }
}
