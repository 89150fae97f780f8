/*
 * Shows a full-width, non-cancelable discount offer dialog for one product, styled by the current
 * sale stage. showDiscount records the show time, asks SaleStageProvider for the stage and its
 * deadline, then prepares the reused root view. It binds colors, images, links and the countdown,
 * and creates a fresh AlertDialog from the shared builder. Price and button text come from
 * ProductDetailsStore through updatePrices. The buy button only reports the tap, while the close
 * button and the end of the countdown both go through dismissDialog.
 */
package com.lanbenix.billing.dialog

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.android.billingclient.api.ProductDetails
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.billing.ext.buildTermsPrivacySpan
import com.lanbenix.billing.ext.buildWeeklyPriceSpans
import com.lanbenix.billing.ext.buildYearlyPriceSpan
import com.lanbenix.billing.ext.getDisplayPrice
import com.lanbenix.billing.ext.getPriceAndAmount
import com.lanbenix.billing.ext.getPriceRange
import com.lanbenix.billing.ext.getTrialDays
import com.lanbenix.billing.ext.openPrivacyPolicy
import com.lanbenix.billing.ext.openTermsOfService
import com.lanbenix.billing.ext.remainingMillis
import com.lanbenix.billing.ext.setAspectRatio
import com.lanbenix.billing.ext.setHorizontalBias
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import sale.SaleStage
import sale.SaleStageProvider
import app.prefs.AppPrefs
import databinding.DialogDiscountBinding

/**
 * purchaseCallback fires on each buy tap without closing the dialog; userDismissCallback fires on
 * the close tap and also when showDiscount finds no usable sale stage.
 */
class DiscountDialog (
    private val context: Context,
    private val productId: String,
    private val purchaseCallback: () -> Unit,
    private val userDismissCallback: () -> Unit,
) {
    /**
     * One builder serves every show: its view is set once in prepareView, and each showDiscount
     * call creates a new AlertDialog from it.
     */
    private val builder = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null
    /**
     * Inflated on first access, so the same views, listeners and timer widget are reused across
     * every show.
     */
    private val binding by lazy {
        DialogDiscountBinding.inflate(LayoutInflater.from(context))
    }
    /**
     * Null until the first prepareView; after that it holds binding.root, which the builder keeps
     * as its view.
     */
    private var rootView: View? = null
    /**
     * Set true after show, and set false only when dismissDialog actually dismisses.
     */
    var isShowing: Boolean = false
    /**
     * Assigned in bindSaleStage; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uiScope: CoroutineScope
    private var job: Job? = null
    @Deprecated(
        message = "From 2025 update, isSinglePriceProductId is true by default and should not be modified, will be deleted in the next releases",
    )
    private val isSinglePriceProductId: Boolean = true

    /**
     * The dialog stays open here; the caller can close it with dismissDialog.
     */
    private fun onPurchaseClick(view: View) {
        purchaseCallback.invoke()
    }

    /**
     * The callback runs before the dismiss, so it fires even when dismissDialog does nothing
     * because the Activity is finishing.
     */
    private fun onDismissClick(view: View) {
        userDismissCallback.invoke()
        dismissDialog()
    }

    private fun bindSaleStage(saleStage: SaleStage, timeLeftMillis: Long) {
        // Layout and dimensions
        val closeButton = binding.btnClose
        closeButton.setHorizontalBias(saleStage.closeButtonVerticalBias)
        val clContent = binding.clContent
        clContent.setAspectRatio(saleStage.backgroundRatio)

        // Main colors
        binding.btnBuy.setBackgroundResource(saleStage.buttonBuyBackgroundResId)
        binding.timerView.setCellBackground(saleStage.timerDigitBackgroundResId)
        binding.timerView.setTextColors(saleStage.mainTextColor, saleStage.secondaryTextColor)
        binding.tvTitle.setTextColor(saleStage.mainTextColor)
        binding.tvSubtitle.setTextColor(saleStage.mainTextColor)
        binding.tvPrice.setTextColor(saleStage.mainTextColor)
        binding.tvBenefit1.setTextColor(saleStage.secondaryTextColor)
        binding.tvBenefit2.setTextColor(saleStage.secondaryTextColor)
        binding.tvBenefit3.setTextColor(saleStage.secondaryTextColor)
        binding.tvTerms.setTextColor(saleStage.secondaryTextColor)

        // Image
        Glide.with(context).load(saleStage.backgroundResId).into(binding.ivBackground)
        Glide.with(context).load(saleStage.offImageResId).into(binding.ivOff)
        Glide.with(context).load(saleStage.closeButtonResId).into(closeButton)

        // Other texts
        val spannableTerms = context.getString(R.string.bl_terms)
        val spannablePolicy = context.getString(R.string.bl_privacy_policy)
        // The same two label strings go both into the formatted sentence and to
        // buildTermsPrivacySpan, which gets them alongside the full text with one click handler
        // per label.
        val termsPolicyString = context.getString(
            R.string.bl_terms_and_privacy_policy,
            spannableTerms,
            spannablePolicy,
        )
        val termsPolicySpan = buildTermsPrivacySpan(
            text = termsPolicyString,
            tvTerms = spannableTerms,
            tvPrivacy = spannablePolicy,
            linkColor = saleStage.secondaryTextColor,
            onOpenTerms = {
                context.openTermsOfService()
            },
            onOpenPrivacyPolicy = {
                context.openPrivacyPolicy()
            },
        )
        binding.tvTerms.text = termsPolicySpan
        // Clickable spans in a TextView only receive taps when LinkMovementMethod is set.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()

        // Timer
        job = Job()
        // The main dispatcher is used because the timer's end callback touches views and dismisses
        // the dialog.
        uiScope = CoroutineScope(Dispatchers.Main + job!!)
        // With 0 or less remaining, the timer is hidden and nothing closes the dialog
        // automatically.
        if (timeLeftMillis > 0) {
            // Close the dialog when the countdown ends
            binding.timerView.start(
                timeLeftMillis,
                uiScope,
                {
                    dismissDialog()
                },
                {},
            )
        } else {
            binding.timerView.isVisible = false
        }
    }

    fun dismissDialog() {
        // Nothing to do before the first showDiscount has created a dialog.
        if (dialog == null) return
        // No branch matches a non-Activity context, so the dialog stays up and isShowing is
        // unchanged. A finishing or destroyed Activity also skips the dismiss.
        when (context) {
            is Activity -> if (!context.isFinishing && !context.isDestroyed) {
                dialog?.dismiss()
                isShowing = false
            }
        }
    }

    private fun prepareView() {
        // Only the first call sets the builder's view; later calls reuse the same root.
        if (rootView == null) {
            rootView = binding.root
            builder.setView(rootView)
        }
        (rootView?.parent as ViewGroup?)?.removeView(rootView)
        setClickListeners()
        // Uses the stored details, so price and button text match what was last loaded.
        updatePrices(ProductDetailsStore.productDetails)
    }

    private fun setClickListeners() {
        binding.btnBuy.setOnClickListener { onPurchaseClick(it) }
        binding.btnClose.setOnClickListener { onDismissClick(it) }
    }

    fun showDiscount() {
        // The time is saved before any check, so it is recorded even when the method returns
        // without showing.
        AppPrefs.saveLastShownTime(context, System.currentTimeMillis())
        if (ProductDetailsStore.productDetails.isEmpty() && !ProductDetailsStore.productDetails.containsKey(
                productId
            )
        ) return
        val (saleStage, timeLeft) = SaleStageProvider.getCurrentStage(context)
        // A missing stage or deadline is reported to the caller as a dismissal.
        if (saleStage == null || timeLeft == null) {
            userDismissCallback.invoke()
            return
        }

        // Show dialog
        try {
            (rootView?.parent as ViewGroup?)?.removeView(rootView)
            prepareView()
        } catch (_: NullPointerException) {
            prepareView()
        }
        bindSaleStage(saleStage, remainingMillis(timeLeft.second))
        dialog = builder.create().apply {
            // requestWindowFeature has to run before show, which is why it comes first in this
            // block.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.apply {
                // Width fills the screen and height wraps the content; the transparent background
                // leaves only the stage artwork visible.
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawableResource(android.R.color.transparent)
            }
            // Back presses and outside taps can't close it, so closing goes through dismissDialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        isShowing = true
    }

    private fun bindPriceText() {
        if (isSinglePriceProductId) {
            val priceAndAmount = Pair(499_000_000_000, "VND")
            val priceAndSave = context.buildYearlyPriceSpan(
                priceText = "499.000 đ",
                priceAndCurrency = priceAndAmount,
            )
            binding.tvPrice.text = priceAndSave
        } else {
            val priceAndAmount = Pair(499_000_000_000, "VND")
            val priceAndPrice = context.buildWeeklyPriceSpans(
                originalPrice = "999.000 đ",
                salePrice = "499.000 đ",
                salePriceAndCurrency = priceAndAmount,
            )
            binding.tvPrice.text = priceAndPrice.second
        }
        binding.btnBuy.text = context.getString(R.string.bl_label_start_days_free_trial).format(3)
    }

    private fun updatePrices(productDetails: Map<String, ProductDetails>) {
        // If productId is absent, the price text and button stay as they were, but the map is
        // still written to the store below.
        productDetails[productId]?.let {
            if (isSinglePriceProductId) {
                // Single price product
                val priceAndAmount = getPriceAndAmount(it)
                // When getPriceAndAmount returns null, the price text is left unchanged, while the
                // button text is still updated.
                priceAndAmount?.let { amount ->
                    val priceFormattedString = getDisplayPrice(it)
                    val priceAndSave = context.buildYearlyPriceSpan(
                        priceText = priceFormattedString,
                        priceAndCurrency = amount
                    )
                    binding.tvPrice.text = priceAndSave
                }
                // Buy button text update
                val trialDays = getTrialDays(it)
                // A product with 3 trial days gets the free-trial label formatted with 3; with 0
                // it gets the plain continue label.
                binding.btnBuy.text = if (trialDays > 0) {
                    context.getString(R.string.bl_label_start_days_free_trial).format(trialDays)
                } else context.getString(R.string.bl_continue)
            } else {
                // Product with two prices
                val (yearlyPrice, weeklyPrice) = getPriceRange(it)
                val priceAndAmount = getPriceAndAmount(it)
                priceAndAmount?.let { amount ->
                    val priceAndPrice = context.buildWeeklyPriceSpans(
                        originalPrice = weeklyPrice,
                        salePrice = yearlyPrice,
                        salePriceAndCurrency = amount
                    )
                    binding.tvPrice.text = priceAndPrice.second
                }
            }
        }
        // prepareView passes the store's own map, so on that path this writes the same value back.
        ProductDetailsStore.productDetails = productDetails
    }
}
