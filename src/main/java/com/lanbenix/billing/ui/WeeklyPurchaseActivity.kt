/*
 * Abstract paywall screen for one weekly product, with product ids, feature items and result
 * callbacks supplied by a subclass. onCreate shows a loading overlay and builds the views. It then
 * either binds prices at once from ProductDetailsStore or waits for the billing listener.
 * onProductsLoaded or onBillingError hides the overlay; on load, the screen closes if a purchase
 * already exists and otherwise observes product details. The purchase button reads details from
 * PurchaseCache and launches the flow, and a result with a purchase marks the app purchased,
 * returns RESULT_OK and finishes.
 */
package com.lanbenix.billing.ui

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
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
import com.lanbenix.billing.ext.openPrivacyPolicy
import com.lanbenix.billing.ext.openTermsOfService
import com.bumptech.glide.Glide
import databinding.ActivityWeeklyPurchaseBinding
import app.prefs.AppPrefs

abstract class WeeklyPurchaseActivity : BaseBillingActivity() {

    private val binding by lazy { ActivityWeeklyPurchaseBinding.inflate(layoutInflater) }

    /**
     * Drives the loading overlay; true is posted on creation, and each billing outcome or a cache
     * hit posts false.
     */
    private val loadingState = SingleLiveEvent<Boolean>()

    override fun createContentView(): View = binding.root

    /**
     * Adapter from billing events to this activity: product id requests are forwarded to the
     * abstract getters, and the other callbacks update the overlay or reach subclass hooks.
     */
    override fun createBillingHelper() = object : BillingEventListener {
        override fun getInAppProductIds(): List<String> = this@WeeklyPurchaseActivity.getInAppProductIds()
        override fun getSubscriptionProductIds(): List<String> = this@WeeklyPurchaseActivity.getSubscriptionProductIds()
        override fun onProductsLoaded() {
            loadingState.postValue(false)
            // A user who already owns a purchase does not need the paywall, so it closes instead
            // of showing prices. onBillingSetupFinished runs in both branches.
            if (hasAnyPurchase()) {
                finish()
            } else {
                // Using the activity as lifecycle owner stops updates once it is destroyed. Each
                // emitted map rebinds prices and replaces the stored details.
                billingLifeCycle?.productDetailsLiveData?.observe(this@WeeklyPurchaseActivity) { details ->
                    applyProductDetails(details)
                }
            }
            this@WeeklyPurchaseActivity.onBillingSetupFinished()
        }

        override fun onServiceError() {}
        override fun onPurchasesLoaded(purchases: List<Purchase>) {}
        override fun onBillingError(code: Int, message: String) {
            loadingState.postValue(false)
            this@WeeklyPurchaseActivity.onBillingError(code, message)
        }

        override fun onServiceDisconnected() {}
        override fun initialize() {
            // Registering the billing lifecycle as an observer lets it follow this activity's
            // lifecycle events; nothing is registered when it is null.
            billingLifeCycle?.let { lifecycle.addObserver(it) }
        }
    }

    /**
     * The themed attribute resolves to a drawable resource id, and loading is posted to the image
     * view so it runs after the current message. The title is capped at the header width minus the
     * icon width, for example 1000 px minus 200 px gives 800 px.
     */
    override fun onDelayElapsed() {
        val attr = R.attr.bl_weekly_background
        val typedValue = TypedValue()
        theme.resolveAttribute(attr, typedValue, true)
        binding.imgBackground.post { loadBackgroundImage(typedValue) }
        binding.tvTitle.maxWidth = binding.layoutHeader.width - binding.imgIcon.width
    }

    // Fills the price views with a sample price.
    fun testUi(resId: Int = 0) {
        bindPrices("$3.99", resId)
    }

    /**
     * A positive second argument selects the trial texts and is formatted into them with the
     * price. For example, ("$3.99", 3) uses bl_weekly_price_with_trial and the free-trial button
     * label, while 0 or less uses the plain weekly strings and the continue label. The price note
     * is set in both cases, and insets are reapplied after the text changes.
     */
    fun bindPrices(priceText: String, priceMicrosInt: Int) {
        if (priceMicrosInt > 0) {
            binding.tvPrice.text = getString(R.string.bl_weekly_price_with_trial, priceText, priceMicrosInt)
            binding.btnPurchase.text = getString(R.string.bl_start_free_trial)
            binding.tvDescription.text = getString(R.string.bl_description_with_trial, priceText, priceMicrosInt)
        } else {
            binding.tvPrice.text = getString(R.string.bl_weekly_price, priceText)
            binding.btnPurchase.text = getString(R.string.bl_continue)
            binding.tvDescription.text = getString(R.string.bl_description, priceText)
        }
        binding.tvPriceNote.text = getString(R.string.bl_weekly_price_note, priceText)

        applyWindowInsets(binding.root, binding.scrollView, binding.view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        loadingState.postValue(true)
        initView()
        setupClickListeners()
        observeLoading()

        // When earlier code cached product details, prices bind at once and the overlay hides.
        // Otherwise the overlay stays until the billing listener posts false.
        if (ProductDetailsStore.productDetails.isEmpty()) {
            loadingState.postValue(true)
        } else {
            loadingState.postValue(false)
            applyProductDetails(ProductDetailsStore.productDetails)
        }
    }

    /**
     * If the subclass's product id is missing from the map, the price views stay unchanged, but
     * the whole map is still saved so a later instance can bind it in onCreate.
     */
    private fun applyProductDetails(details: Map<String, ProductDetails>) {
        details[getProductId()]?.let { product ->
            bindPrices(
                getPriceText(product),
                getPriceInt(product)
            )
        }
        ProductDetailsStore.productDetails = details
    }

    private fun initView() {
        onDelayElapsed()

        val adapter = PlanComparisonAdapter()
        adapter.setItems(getFeatureItems())
        binding.rvFeatures.run {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@WeeklyPurchaseActivity, LinearLayoutManager.VERTICAL, false)
        }

        val typedValue = TypedValue()
        // Because resolveRefs is true, data holds the final color int, which is used as the link
        // color.
        theme.resolveAttribute(R.attr.bl_link_color, typedValue, true)
        val styledColor = typedValue.data
        val termsOfService = getString(R.string.bl_terms)
        val privacyPolicy = getString(R.string.bl_privacy_policy)

        val spanned = buildTermsPrivacySpan(
            getString(R.string.bl_desc_terms_privacy_policy, termsOfService, privacyPolicy),
            termsOfService,
            privacyPolicy,
            styledColor,
            onOpenTerms = { openTermsOfService() },
            onOpenPrivacyPolicy = { openPrivacyPolicy() },
        )

        binding.tvTermsPrivacy.text = spanned
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        binding.tvTermsPrivacy.movementMethod = LinkMovementMethod.getInstance()
        applyWindowInsets(binding.root, binding.scrollView, binding.view)
    }

    private fun setupClickListeners() {
        binding.btnPurchase.setOnClickListener { onPurchaseClicked(it) }
        binding.btnClose.setOnClickListener { onBackClicked(it) }
    }

    private fun observeLoading() {
        loadingState.observe(this) { loading ->
            binding.llLoading.root.isVisible = loading!!
        }
    }

    private fun loadBackgroundImage(typedValue: TypedValue) {
        // The posted load can run after the activity has started closing, and Glide must not be
        // given a destroyed activity.
        if (isFinishing || isDestroyed) return
        // override(1_000) asks Glide to decode at 1000 by 1000 pixels instead of the full source
        // size.
        Glide.with(this).load(typedValue.resourceId).override(1_000).into(binding.imgBackground)
    }

    private fun launchPurchase(productDetails: ProductDetails?) {
        // If details are not cached yet, the tap does nothing.
        if (productDetails != null) {
            launchPurchaseFlow(
                productDetails,
                object : BillingActivityLifeCycle.PurchaseFlowListener {
                    override fun onPurchaseResult(billingResult: BillingResult, purchases: List<Purchase>?) {
                        // The result is acted on only when a purchase is present, so cancelled or
                        // failed flows leave the screen open. The result is set before finish so
                        // the caller receives RESULT_OK.
                        if (hasAnyPurchase()) {
                            AppPrefs.setPurchased(this@WeeklyPurchaseActivity, true)
                            onPurchaseSuccess(billingResult, purchases)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    override fun onPurchaseFlowEnded() {}
                }
            )
        }
    }

    private fun onPurchaseClicked(it: View) {
        // Details come from PurchaseCache, not from ProductDetailsStore, so a price shown on
        // screen does not by itself mean the button can launch.
        launchPurchase(PurchaseCache.getInstance().getProductDetail(getProductId()))
    }

    private fun onBackClicked(it: View) {
        // Closing goes through the back dispatcher, so any registered back callbacks run before
        // the default back handling.
        onBackPressedDispatcher.onBackPressed()
    }

    abstract fun getFeatureItems(): List<FeatureItem>
    abstract fun getInAppProductIds(): List<String>
    abstract fun getSubscriptionProductIds(): List<String>
    abstract fun getProductId(): String
    abstract fun onPurchaseSuccess(billingResult: BillingResult, purchases: List<Purchase>?)
    abstract fun onBillingSetupFinished()
    abstract fun onBillingError(code: Int, message: String)
}
