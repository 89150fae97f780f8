/*
 * Runs a splash screen that waits for both a countdown and ad consent before moving on to a
 * language picker or the next screen. onCreate registers the result launcher, starts consent
 * gathering, fills in the views and starts the timer. When the timer ends it calls finishSplashUi,
 * which hides the views and calls tryProceed. tryProceed continues only when the timer has
 * finished and consent allows ads. If consent fails, or was already gathered, the flow goes
 * through proceedOnce instead, which moves to the next screen at most once.
 */
package com.lanbenix.languagepicker.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.android.billingclient.api.Purchase
import com.lanbenix.tormezo.AdPrefs
import com.lanbenix.tormezo.ConsentManager
import com.lanbenix.billing.base.BaseBillingActivity
import com.lanbenix.billing.billing.BillingCallback
import com.lanbenix.languagepicker.activity.LanguageActivity
import com.lanbenix.languagepicker.extensions.applyEdgeToEdgeStyle
import com.bumptech.glide.Glide
import databinding.ActivitySplashBinding
import premium.isPremium
import views.setArtisticAppName
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses implement the abstract hooks below, and this class decides when each one is called
 * from the lifecycle, consent and timer callbacks.
 */
abstract class BaseSplashActivity : BaseBillingActivity() {
    protected val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }

    /** Called after edge-to-edge is applied, before [super.onCreate]. */
    protected open fun onBeforeCreate() {}

    /** Called after setupViews(), after timer starts. */
    protected abstract fun onSplashShown()

    /** In-app product IDs for billing setup. */
    protected abstract val inAppProductIds: List<String>

    /** Subscription product IDs. */
    protected abstract val subscriptionProductIds: List<String>

    /** Forwarded from the billing callback. */
    protected abstract fun onBillingReady()

    /** Check if splash ads are enabled. */
    protected abstract fun isSplashAdEnabled(): Boolean

    /** Check if app open ads are enabled. */
    protected abstract fun isAppOpenAdEnabled(): Boolean

    /** Logo drawable resource ID. */
    @get:DrawableRes
    protected abstract val logoResId: Int

    /** App name string resource ID. */
    @get:StringRes
    protected abstract val appNameResId: Int

    /** Called when the flow is complete; true after returning from the language screen. */
    protected abstract fun onFlowResult(languageChanged: Boolean)

    /** Navigate to the next screen. */
    protected abstract fun navigateToNext()

    /** Called after the Language Activity result arrives. */
    protected abstract fun onAdResultHandled()

    /** Called after the Language Activity launch is attempted. */
    protected abstract fun onLanguageScreenLaunched()
    override val rootView: View get() = binding.root

    private val consentManager by lazy { ConsentManager.getInstance(applicationContext) }

    // ================= STATE =================

    private val proceeded = AtomicBoolean(false)

    /**
     * Set only by finishSplashUi. Until it is true, tryProceed returns early, so consent that
     * arrives before the timer ends has no effect yet.
     */
    private var splashFinished = false
    /**
     * Set to true only in the branch that opens the language picker without showing an app-open ad
     * over it.
     */
    var adShown = false
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * SplashCountDownTimer checks this flag before acting, so its callbacks do nothing once a
     * pause or destroy has cleared it.
     */
    private var timerRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        onBeforeCreate()
        // The launcher is registered before super.onCreate because result launchers must be
        // registered before the activity starts. Any result counts as a return from the language
        // screen, whatever its code.
        resultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) { _ ->
                onFlowResult(true)
                onAdResultHandled()
            }
        super.onCreate(savedInstanceState)
        initConsent()
        setupViews()
        startCountDown()
        onSplashShown()
    }

    override fun onDestroy() {
        // With the launcher cleared, tryProceed takes the onFlowResult(false) branch if it runs
        // later.
        resultLauncher = null
        countDownTimer?.cancel()
        timerRunning = false
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        timerRunning = false
    }

    override fun onResume() {
        super.onResume()
        // Every resume restarts the countdown from zero, including the first resume right after
        // onCreate. startCountDown cancels the earlier timer, so only one timer runs at a time.
        startCountDown()
    }

    private fun setupViews() {
        binding.apply {
            Glide.with(this@BaseSplashActivity).load(logoResId).into(lpImgLogo)
            lpTvAppName.setArtisticAppName(getString(appNameResId))
            // Premium users do not see the ad notice.
            if (isPremium()) {
                lpTvAdMessage.isVisible = false
            }
        }
    }

    // ================= CONSENT =================

    private fun initConsent() {
        consentManager.gatherConsent(
            this,
            testDeviceHashedId = "",
            object : ConsentManager.ConsentListener {
                // Ready consent still has to wait for splashFinished inside tryProceed.
                override fun onConsentReady() {
                    tryProceed()
                }

                override fun onConsentFailed() {
                    // If consent fails, the splash ad and the language picker are skipped, and the
                    // flow goes straight to navigateToNext.
                    proceedOnce()
                }
            },
        )

        // If consent was already gathered, the flow also goes directly through proceedOnce.
        if (consentManager.isConsentGathered()) {
            proceedOnce()
        }
    }

    // ================= FLOW =================

    private fun tryProceed() {
        // All three checks must pass; each call that fails them simply returns, and a later timer
        // or consent callback tries again.
        if (!splashFinished) return
        if (!consentManager.canRequestAds()) return
        if (isFinishing || isDestroyed) return

        val showSplashAd = isSplashAdEnabled()
        val showAppOpenAd = isAppOpenAdEnabled()

        if (showSplashAd && resultLauncher != null) {
            // When both ad types are enabled and an app-open ad is loaded, the picker opens first
            // and the ad is then shown over it.
            if (showAppOpenAd && AdPrefs.getInstance().isAdAvailable()) {
                openLanguagePicker()

                AdPrefs.getInstance().showAd(
                    this,
                    {},
                    adLoad = false,
                )
            } else {
                adShown = true
                openLanguagePicker()
            }
        } else {
            // If splash ads are off, or the launcher has already been cleared, the language picker
            // is skipped entirely.
            onFlowResult(false)
        }
    }

    private fun openLanguagePicker() {
        try {
            val launcher = resultLauncher
            if (launcher != null) {
                val intent = Intent(this, LanguageActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                launcher.launch(intent)
            }
            // Called even when the launcher is null. An exception thrown by launch is printed and
            // also skips this call.
            onLanguageScreenLaunched()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun proceedOnce() {
        // getAndSet lets only the first caller through, so consent failure and already-gathered
        // consent cannot both navigate.
        if (proceeded.getAndSet(true)) return
        navigateToNext()
        showAd()
    }

    // ================= UI =================

    private fun showAd() {
        if (isSplashAdEnabled() && isAppOpenAdEnabled()) {
            // Only loads an app-open ad for later use; showing it happens in tryProceed.
            AdPrefs.getInstance().loadAd(this)
        }
    }

    private fun finishSplashUi() {
        // Set before tryProceed runs, so the splashFinished check there passes.
        splashFinished = true

        binding.apply {
            lpImgLogo.isVisible = false
            lpTvAppName.isVisible = false
            lpProgressBar.isVisible = false
            lpTvAdMessage.isVisible = false
        }

        tryProceed()
    }

    // ================= TIMER =================

    private fun startCountDown() {
        // The progress bar is reset to 0 out of 100 on every restart.
        binding.lpProgressBar.max = 100
        binding.lpProgressBar.progress = 0

        val durationMs =
            if (isSplashAdEnabled() && isAppOpenAdEnabled()) {
                SPLASH_TIME_OUT_LONG
            } else {
                SPLASH_TIME_OUT_SHORT
            }

        countDownTimer?.cancel()
        // The timer ticks every 100 ms.
        countDownTimer = SplashCountDownTimer(durationMs, this).also { it.start() }
        timerRunning = true
    }

    private class SplashCountDownTimer(
        totalMillis: Long,
        private val activity: BaseSplashActivity,
    ) : CountDownTimer(totalMillis, 100) {
        /**
         * Kept as a field so that onTick can measure how much time has passed.
         */
        private val totalMillis = totalMillis

        override fun onTick(millisUntilFinished: Long) {
            if (!activity.timerRunning || activity.isFinishing || activity.isDestroyed) return

            // Ends the splash early once more than SPLASH_TIME_OUT_SHORT has passed and an ad is
            // ready. With a total of 15000, this means millisUntilFinished < 10000, so after 5 s.
            // With a total of 5000, the check is millisUntilFinished < 0, which never holds, so
            // only onFinish can end the splash.
            if (
                millisUntilFinished < totalMillis - SPLASH_TIME_OUT_SHORT &&
                activity.isSplashAdEnabled() &&
                AdPrefs.getInstance().isAdAvailable()
            ) {
                activity.finishSplashUi()
                // Cancelling prevents onFinish from calling finishSplashUi a second time.
                cancel()
            }
        }

        override fun onFinish() {
            if (!activity.timerRunning || activity.isFinishing || activity.isDestroyed) return
            // If no ad became ready, the splash ends here, after the full duration.
            activity.finishSplashUi()
        }
    }

    companion object {
        private const val TAG = "BaseSplash"
        /**
         * Short window in milliseconds, also used as the minimum time shown before an early
         * finish.
         */
        private const val SPLASH_TIME_OUT_SHORT = 5000L
        private const val SPLASH_TIME_OUT_LONG = 15000L
    }

    override fun createBillingCallback(): BillingCallback {
        return object : BillingCallback {
            override val inAppProductIds: List<String>
                get() = this@BaseSplashActivity.inAppProductIds
            override val subscriptionProductIds: List<String>
                get() = this@BaseSplashActivity.subscriptionProductIds

            override fun onPurchasesUpdated(purchases: List<Purchase>) {
                // No-op for splash
            }

            override fun onBillingSetup() {
                // Attaches the billing observer to this activity's lifecycle, if the base class
                // provides one.
                getBillingLifecycle()?.let { lifecycle.addObserver(it) }
            }

            override fun onBillingReady() {
                // Forwards to the subclass hook. The other billing events are ignored on the
                // splash screen.
                this@BaseSplashActivity.onBillingReady()
            }

            override fun onBillingError(code: Int, message: String) {
                // No-op for splash
            }

            override fun onBillingServiceDisconnected() {
                // No-op for splash
            }

            override fun onPurchaseFlowFinished() {
                // No-op for splash
            }
        }
    }

}
