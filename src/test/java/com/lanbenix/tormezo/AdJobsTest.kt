/*
 * Runs the ad layer against Robolectric with the ads SDK initialised before each test and the
 * process lifecycle driven by hand. The InterstitialAdManager singleton and
 * AdsConstant.isPurchased carry over from one test to the next, so tests reset lastShownTime and
 * teardown clears the purchase flag. Every screen a test starts is kept in controllers, and
 * teardown destroys all of them and sends the app to the background. Time passes only through
 * idle, which advances the main looper's clock, so waits such as the loading dialog's delay are
 * stepped explicitly.
 */
package com.lanbenix.tormezo

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Application of these tests: the ads layer's AdsApplication with nothing added. */
class TestAdsApp : AdsApplication()

@RunWith(RobolectricTestRunner::class)
@Config(application = TestAdsApp::class)
class AdJobsTest {
    private val app = ApplicationProvider.getApplicationContext<TestAdsApp>()
    /**
     * One shared instance for every test; its lastShownTime gates showing against the interval.
     */
    private val interstitials = InterstitialAdManager.getInstance()

    private val controllers = mutableListOf<ActivityController<out AppCompatActivity>>()

    /**
     * Advances the main looper clock by ms and runs every task due by then; idle() runs only what
     * is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private val process = ProcessLifecycleOwner.get()

    /**
     * Starts a screen and, as the process observer does when the app comes to the foreground,
     * runs AdsApplication.onStart (Robolectric runs no content provider, so the process lifecycle
     * is not attached here and is driven by hand).
     */
    private fun <T : AppCompatActivity> start(cls: Class<T>) =
        Robolectric.buildActivity(cls).setup().also { controllers += it; app.onStart(process) }

    @Before
    fun startAds() {
        // As the splash does: SDK init, then the preloads.
        AdsUtils.init(app, true, false, false)
        idle()
    }

    @After
    fun reset() {
        // aPaidUserGetsNoAds turns this on, and without the reset every later test would see a
        // paid user.
        AdsConstant.isPurchased = false
        // Back to the background, so the next test starts the process lifecycle afresh.
        controllers.forEach { it.pause().stop().destroy() }
        app.onStop(process)
        // The second of idling lets work posted on stop finish before the next test starts.
        idle(1000)
    }

    @Test
    fun interstitialIsShownAfterTheLoadingDialogAndDismissed() {
        val activity = start(AppCompatActivity::class.java).get()
        idle(1000)
        // Zero puts the last show far enough in the past that the interval cannot block this
        // request.
        interstitials.lastShownTime = 0L
        var closed = 0

        interstitials.showAd(activity) { closed++ }
        // The loading dialog is shown at once, and the close callback has not run yet.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(0, closed)

        // After delayMs the dialog is gone, the callback has run once and lastShownTime is set,
        // which starts the interval used by the next request.
        idle(interstitials.delayMs)
        assertFalse(dialog.isShowing)
        assertEquals(1, closed)
        assertFalse(interstitials.isShowingAdNow())
        assertTrue(interstitials.lastShownTime > 0)

        // Within the interval the next request is closed at once, with no dialog.
        interstitials.showAd(activity) { closed++ }
        assertEquals(2, closed)
        // The same dialog instance means no new dialog was opened for the blocked request.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun appOpenAdIsShownWhenTheAppReturnsToTheForeground() {
        val controller = start(AppCompatActivity::class.java)
        idle(1000)
        controller.pause().stop()
        app.onStop(process)
        idle(1000)
        // Both the screen and the process have to be stopped for the app to count as being in the
        // background.
        assertFalse(AdsApplication.isAppInForeground)
        interstitials.lastShownTime = 0L

        controller.restart().start().resume()
        app.onStart(process)
        idle(400)
        // 400 ms after the return to the foreground nothing has been shown yet; by 600 ms the
        // app-open ad has been shown and dismissed.
        assertEquals(0L, interstitials.lastShownTime)
        idle(200)
        assertTrue(AdsApplication.isAppInForeground)
        // The app-open ad was shown and dismissed: its dismissal starts the shared interval.
        assertTrue(interstitials.lastShownTime > 0)
    }

    @Test
    fun appOpenAdIsSkippedOnExcludedScreensAndWithinTheInterval() {
        val splash = start(SplashTestActivity::class.java).get()
        val plain = start(AppCompatActivity::class.java).get()
        idle(1000)
        var closed = 0

        interstitials.lastShownTime = 0L
        // The excluded screen gets its callback at once, and lastShownTime stays 0, showing that
        // no ad ran.
        AppOpenAdManager.getInstance().show(splash) { closed++ }
        assertEquals(1, closed)
        idle()
        assertEquals(0L, interstitials.lastShownTime)

        val recent = System.currentTimeMillis()
        interstitials.lastShownTime = recent
        // The screen is not excluded, but a lastShownTime of just now keeps this request inside
        // the interval, so it closes at once and leaves the time unchanged.
        AppOpenAdManager.getInstance().show(plain) { closed++ }
        assertEquals(2, closed)
        idle()
        assertEquals(recent, interstitials.lastShownTime)
    }

    @Test
    fun nativeViewsShowThePreloadedAds() {
        val activity = start(AppCompatActivity::class.java).get()
        idle()
        // These two views show ads straight away, after the preloads started in setup; the exit
        // view below first needs its own load.
        for (view in listOf(MyNativeView(activity, null), MySmallNativeView(activity))) {
            assertEquals(View.VISIBLE, view.visibility)
            assertTrue(findAdView(view) != null)
        }
        MyExitNativeView.load(activity)
        idle()
        val exit = MyExitNativeView(activity)
        assertEquals(View.VISIBLE, exit.visibility)
        assertTrue(findAdView(exit) != null)
    }

    @Test
    fun aPaidUserGetsNoAds() {
        val activity = start(AppCompatActivity::class.java).get()
        idle(1000)
        AdsConstant.isPurchased = true
        interstitials.lastShownTime = 0L
        // May be null or a dialog left from setup; the identity check only shows that no new
        // dialog appeared.
        val dialogBefore = ShadowDialog.getLatestDialog()
        var closed = 0

        interstitials.showAd(activity) { closed++ }
        idle(1000)
        assertEquals(1, closed)
        assertTrue(ShadowDialog.getLatestDialog() === dialogBefore)
        assertEquals(0L, interstitials.lastShownTime)

        assertFalse(RewardedSettings.getInstance().isRewardedAdReady)
        assertNull(AdPreloadManager.startAppOpenPreload(activity))
        assertNull(AdPreloadManager.startRewardedPreload(activity))
        for (view in listOf(MyBannerView(activity), MyNativeView(activity), MySmallNativeView(activity), MyExitNativeView(activity))) {
            assertEquals(View.GONE, view.visibility)
            assertEquals(0, view.childCount)
        }
    }

    /**
     * Searches depth-first and returns the first NativeAdView found, or null.
     */
    private fun findAdView(view: View): NativeAdView? {
        if (view is NativeAdView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findAdView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}

/** A screen whose name holds an excluded keyword. */
class SplashTestActivity : AppCompatActivity()
