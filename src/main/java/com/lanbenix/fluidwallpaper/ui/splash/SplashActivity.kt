/*
 * Launch screen built on a shared splash-with-onboarding base. The base drives the flow: it calls
 * prepareData, onSplashReady and the billing callback, then launchMainScreen. The overrides here
 * start ads, preload content and configuration, and record language and intro completion in
 * AppPrefs. They also copy purchase state into AdsConstant and AppPrefs and store product details
 * for other screens.
 */
package com.lanbenix.fluidwallpaper.ui.splash

import android.content.Intent
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.ui.start.StartActivity
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.splash.BaseSplashWithOnboardingActivity
import preload.ContentPreloader
import preload.shouldPreload
import app.utils.ConfigUtils
import app.utils.RemoteConfigManager

class SplashActivity : BaseSplashWithOnboardingActivity() {

    companion object {
        const val FIRST_TIME_KEY = "first_time"

        private fun onAdEvent(provider: String, errorCode: Long?) {
            // no-op
        }
    }

    override fun prepareData() {
        // The three boolean arguments are all false. Ad events go to onAdEvent, which ignores
        // them.
        AdsUtils.init(applicationContext, false, false, false) { provider, errorCode ->
            onAdEvent(provider, errorCode)
        }
    }

    /**
     * The isPro argument is not used. finish() removes the splash from the back stack.
     */
    override fun launchMainScreen(isPro: Boolean) {
        startActivity(Intent(this@SplashActivity, StartActivity::class.java))
        finish()
    }

    override fun onLanguageFlowFinished() {
        // Setting this to true makes isOnboardingRequired return false on later launches.
        AppPrefs.create(this).isFirstTimeLanguage = true
    }

    override fun onOnboardingFlowFinished() {
        AppPrefs.create(this).isFirstTimeIntro = false
    }

    override fun onSplashReady() {

        if (shouldPreload()) {
            val contentPreloader = ContentPreloader.getInstance(this)
            contentPreloader.preload(null)
        }

        // The IllegalStateException is caught and printed, so a failed theme download still lets
        // the remote config fetch run.
        try {
            ConfigUtils.instance.downloadThemeTree(this)
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
        }

        RemoteConfigManager.fetchRemoteConfig(this)
    }

    fun getNextActivityClass(): Class<PurchaseActivity> = PurchaseActivity::class.java

    fun isPremiumUser(): Boolean = AppPrefs.create(this).isFirstTimeIntro

    /**
     * Both flags take the same hasAnyPurchase() value. The observer stores each emitted product
     * details value, and a null emission throws on the !! operator.
     */
    override fun onBillingSetupFinished() {
        AdsConstant.isPurchased = hasAnyPurchase()
        AppPrefs.create(this).isPro = hasAnyPurchase()
        getProductDetailsLiveData()?.observe(this@SplashActivity) {
            ProductDetailsStore.productDetails = it!!
        }
    }

    /**
     * Onboarding is shown until onLanguageFlowFinished has stored true.
     */
    override fun isOnboardingRequired(): Boolean = !AppPrefs.create(this).isFirstTimeLanguage

    override fun getOnboardingItems(): ArrayList<OnboardingItem> {
        return arrayListOf(
            OnboardingItem(
                getString(R.string.title_intro_1_2),
                getString(R.string.description_intro_1_2),
                R.drawable.img_intro_1
            ),
            OnboardingItem(
                getString(R.string.title_intro_2_2),
                getString(R.string.description_intro_2_2),
                R.drawable.img_intro_2
            ),
            OnboardingItem(
                getString(R.string.title_intro_3_2),
                getString(R.string.description_intro_3_2),
                R.drawable.img_intro_3
            ),
        )
    }

    override fun getAppLogoResId(): Int = R.mipmap.ic_launcher

    override fun getAppNameResId(): Int = R.string.app_name

    /**
     * Reusing PurchaseActivity's lists keeps the splash billing query on the same product ids as
     * the purchase screen.
     */
    override fun getInAppProductIds(): List<String> = PurchaseActivity.inAppSkus

    override fun getSubscriptionProductIds(): List<String> = PurchaseActivity.subscriptionSkus
}
