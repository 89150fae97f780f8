/*
 * Abstract splash screen that gathers ad consent, runs a countdown, may preload a splash
 * interstitial, and then routes to the language screen, onboarding or the main screen. onCreate
 * registers two result launchers before super.onCreate, then starts consent, sets up views and
 * starts the timer. Consent or ad availability calls startSplashFlow, and an atomic flag lets only
 * the first call run. The timer hides the splash content, either early once the ad is ready or at
 * the end. navigateNext proceeds only when content is hidden and consent is gathered, so whichever
 * event finishes last drives navigation. The language result opens onboarding and the onboarding
 * result launches the main screen; subclasses supply product ids, branding, onboarding items and
 * flow hooks.
 */
package com.lanbenix.languagepicker.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.android.billingclient.api.Purchase
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.tormezo.GoogleMobileAdsConsentManager
import com.lanbenix.billing.base.BaseBillingActivity
import com.lanbenix.billing.billing.BillingEventListener
import com.lanbenix.languagepicker.activity.LanguageActivity
import com.lanbenix.languagepicker.extensions.applyEdgeToEdgeStyle
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.onboarding.OnboardingActivity
import com.bumptech.glide.Glide
import databinding.ActivitySplashBinding
import premium.isPremium
import ui.highlightAppName
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseSplashWithOnboardingActivity : BaseBillingActivity() {
    /**
     * Inflated on first use; createContentView and setupViews share this single instance.
     */
    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }
    private val consentManager by lazy { GoogleMobileAdsConsentManager.getInstance(this.applicationContext) }
    /**
     * Consent can call startSplashFlow both from its listener and from the direct check in
     * initConsent; this flag lets only the first call run prepareData and the ad preload.
     */
    private val startInitiated = AtomicBoolean(false)
    /**
     * Set by hideSplashContent; one of the two gates checked by navigateNext.
     */
    private var splashContentHidden = false
    /**
     * Set when the language screen opens without a ready splash ad; openOnboarding then shows an
     * interstitial before launching onboarding.
     */
    var pendingNavigation = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Timer callbacks check this together with isFinishing and isDestroyed; onPause and onDestroy
     * clear it.
     */
    private var timerActive = false

    private var languageLauncher: ActivityResultLauncher<Intent>? = null
    private var onboardingLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge for consistent immersive UI
        applyEdgeToEdgeStyle()
        // Subclass hook; it runs before the launchers are registered and before super.onCreate.
        onBeforeSplash()

        // Register ActivityResultLauncher for Language
        languageLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                // Whatever the result code, returning from the language screen moves on to
                // onboarding, then notifies the subclass.
                openOnboarding()
                onLanguageFlowFinished()
            }

        // Register ActivityResultLauncher for Onboarding
        onboardingLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                // Onboarding's result, whatever its code, leads to the main screen without
                // immersive mode.
                launchMainScreen(immersiveMode = false)
                onOnboardingFlowFinished()
            }

        super.onCreate(savedInstanceState)
        hashCode()
        // Consent starts before the countdown, so the ad preload can begin while the timer runs.
        initConsent()
        setupViews()
        startCountDown()
        onSplashReady()
    }

    override fun onDestroy() {
        languageLauncher = null
        // Stops ticks so the timer, which holds this activity, does not call back after
        // destruction.
        countDownTimer?.cancel()
        timerActive = false
        super.onDestroy()
        hashCode()
    }

    override fun onPause() {
        super.onPause()
        hashCode()
        // If the content was not hidden yet, navigation waits until onResume starts a new
        // countdown.
        countDownTimer?.cancel()
        timerActive = false
    }

    override fun onResume() {
        super.onResume()
        hashCode()
        // On first launch this replaces the timer started in onCreate, because startCountDown
        // cancels the previous one. After a pause, the full duration starts again from zero
        // progress.
        startCountDown()
    }

    override fun createBillingHelper(): BillingEventListener =
        object : BillingEventListener {
            // The end of product loading is forwarded to the subclass hook.
            override fun onProductsLoaded() = this@BaseSplashWithOnboardingActivity.onBillingSetupFinished()

            override fun getInAppProductIds(): List<String> = this@BaseSplashWithOnboardingActivity.getInAppProductIds()

            override fun getSubscriptionProductIds(): List<String> = this@BaseSplashWithOnboardingActivity.getSubscriptionProductIds()

            override fun initialize() {
                // Copied to a local so the null check holds; when present, the billing lifecycle
                // observer follows this activity's lifecycle.
                val lifecycle = billingLifeCycle
                if (lifecycle != null) {
                    this@BaseSplashWithOnboardingActivity.lifecycle.addObserver(lifecycle)
                }
            }

            // Purchase and error callbacks are empty; the splash takes no action on them.
            override fun onPurchasesLoaded(purchases: List<Purchase>) {
            }

            override fun onServiceError() {
            }

            override fun onServiceDisconnected() {
            }

            override fun onBillingError(
                billingResult: Int,
                message: String,
            ) {
            }
        }

    override fun createContentView(): View = binding.root

    open fun onBeforeSplash() {}

    private fun initConsent() {
        // onConsentFinished tries navigation, while onCanRequestAds starts the splash flow.
        consentManager.gatherConsent(this, "", object : GoogleMobileAdsConsentManager.OnConsentListener {
            override fun onConsentFinished() {
                navigateNext()
            }

            override fun onCanRequestAds() {
                startSplashFlow()
            }
        })

        // When ads can already be requested, the flow starts without waiting for the listener;
        // startInitiated prevents a second run.
        if (consentManager.canRequestAds()) startSplashFlow()
    }

    private fun setupViews() {
        Glide
            .with(this)
            .load(getAppLogoResId())
            .into(binding.lpImgLogo)
        binding.lpTvAppName.highlightAppName(getString(getAppNameResId()))

        // Premium users get no ad message.
        if (isPremium()) {
            binding.lpTvAdMessage.visibility = View.GONE
        }
    }

    private fun startSplashFlow() {
        // getAndSet returns the previous value, so only the first caller continues.
        if (startInitiated.getAndSet(true)) return
        prepareData()
        showSplashAd()
    }

    private fun hideSplashContent() {
        // Set before navigateNext, which requires it.
        splashContentHidden = true
        binding.apply {
            lpImgLogo.visibility = View.GONE
            lpTvAppName.visibility = View.GONE
            lpProgressBar.visibility = View.GONE
            lpTvAdMessage.visibility = View.GONE
        }
        navigateNext()
    }

    private fun startCountDown() {
        // Milliseconds that must elapse before an early hide is allowed.
        val hideContentThreshold = 5000
        // The progress range is 0 to 100, and the bar is reset on each restart.
        binding.lpProgressBar.max = 100
        binding.lpProgressBar.progress = 0

        // With a possible splash ad, up to 15 s are allowed for it to load. Otherwise the duration
        // is 5 s, which equals the threshold, so no early hide can happen and onFinish hides the
        // content.
        val timerDuration =
            if (isAdsEnabled() && isSplashAdEnabled()) {
                15000L
            } else {
                5000L
            }
        countDownTimer?.cancel()
        // The old timer is cancelled first, so only one timer drives the splash.
        countDownTimer = SplashCountDownTimer(timerDuration, this, hideContentThreshold).start()
        timerActive = true
    }

    /**
     * Ticks every 100 ms and holds the activity so it can read its private flags and call
     * hideSplashContent.
     */
    private class SplashCountDownTimer(
        private val millisInFuture: Long,
        private val activity: BaseSplashWithOnboardingActivity,
        private val threshold: Int,
    ) : CountDownTimer(millisInFuture, 100) {
        override fun onTick(millisUntilFinished: Long) {
            // Prevent action if timer is not active or activity is dead
            if (activity.timerActive && !activity.isFinishing && !activity.isDestroyed) {
                // With 15000 ms and a threshold of 5000, hideAtMillis is 10000, so the early check
                // runs only after about 5 s have passed.
                val hideAtMillis = millisInFuture - threshold
                if (millisUntilFinished < hideAtMillis) {
                    // An early hide needs a loaded splash ad; cancel stops further ticks and
                    // onFinish, so hideSplashContent runs once on this path.
                    if (activity.isAdsEnabled() && InterstitialAdManager.getInstance().isSplashReady()) {
                        activity.hideSplashContent()
                        cancel()
                    }
                }
            }
        }

        override fun onFinish() {
            // When time runs out, the content is hidden whether or not the ad loaded.
            if (activity.timerActive && !activity.isFinishing && !activity.isDestroyed) {
                activity.hideSplashContent()
            }
        }
    }

    private fun showSplashAd() {
        if (!isAdsEnabled() || !isSplashAdEnabled()) return
        // Only starts loading; the ad is shown later in navigateNext or openOnboarding.
        InterstitialAdManager.getInstance().startPreload(this)
    }

    private fun openLanguageScreen() {
        try {
            // Launch exceptions are printed and swallowed; onLanguageLaunched is then skipped.
            languageLauncher?.launch(Intent(this, LanguageActivity::class.java))
            onLanguageLaunched()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun navigateNext() {
        // Both gates must pass, content hidden and consent gathered; whichever arrives second
        // performs the navigation.
        if (!splashContentHidden || !consentManager.isConsentGathered() || isFinishing || isDestroyed) return

        // Without ads, or with no launcher, the language screen is skipped entirely.
        if (!isAdsEnabled() || languageLauncher == null) {
            if (isOnboardingRequired()) {
                openOnboarding()
            } else {
                launchMainScreen(immersiveMode = false)
            }
            return
        }

        // A ready splash ad is shown right after the language screen is launched;
        // pendingNavigation stays false, so onboarding later opens without another ad.
        if (isSplashAdEnabled() && InterstitialAdManager.getInstance().isSplashReady()) {
            openLanguageScreen()
            InterstitialAdManager.getInstance().showWithFallback(this, {}, false)
            return
        }

        // No ad was ready, so the interstitial is deferred until openOnboarding runs after the
        // language screen returns.
        pendingNavigation = true
        openLanguageScreen()
    }

    fun openOnboarding() {
        try {
            val intent = Intent(this, OnboardingActivity::class.java)
            // The onboarding list travels as a parcelable extra under this key.
            intent.putParcelableArrayListExtra("onboarding_items", getOnboardingItems())

            if (pendingNavigation) {
                // The onboarding launch is passed as the callback, so it runs only when the ad
                // manager invokes it.
                InterstitialAdManager.getInstance().showWithFallback(this, {
                    onboardingLauncher?.launch(intent)
                }, false)
            } else {
                onboardingLauncher?.launch(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Forwarded from the billing listener's onProductsLoaded.
     */
    abstract fun onBillingSetupFinished()

    abstract fun getInAppProductIds(): List<String>

    abstract fun getSubscriptionProductIds(): List<String>

    /**
     * Loaded into the logo view with Glide in setupViews.
     */
    abstract fun getAppLogoResId(): Int

    /**
     * String resource passed to highlightAppName for the name view.
     */
    abstract fun getAppNameResId(): Int

    /** Ads may show: not purchased, online, and consent allows them. */
    open fun isAdsEnabled(): Boolean = AdsUtils.shouldShowAds(this)

    /** The app has a splash ad unit. */
    open fun isSplashAdEnabled(): Boolean = AdsConstant.getInterstitialId(this, AdsConstant.InterstitialId.FULL_ADMOB_SPLASH).isNotEmpty()

    /**
     * Whether the onboarding flow is required to be shown after splash.
     * If false and the language screen is not shown, the activity navigates directly to the main screen.
     */
    abstract fun isOnboardingRequired(): Boolean

    /**
     * Provide the list of onboarding items to be shown in onboarding flow.
     */
    abstract fun getOnboardingItems(): ArrayList<OnboardingItem>

    /**
     * Launch main screen with optional immersive mode flag.
     */
    abstract fun launchMainScreen(immersiveMode: Boolean)

    /**
     * Prepare data required for the flow after consent.
     */
    abstract fun prepareData()

    /**
     * Called when the language screen launched.
     */
    open fun onLanguageLaunched() {}

    /**
     * Called after onboarding flow finished.
     */
    abstract fun onOnboardingFlowFinished()

    /**
     * Called after language flow finished (user selected language or cancelled).
     */
    abstract fun onLanguageFlowFinished()

    /**
     * Called at the end of onCreate, once the splash views are set up.
     */
    abstract fun onSplashReady()

    companion object {
        const val TAG = "BaseSplash"
    }
}
