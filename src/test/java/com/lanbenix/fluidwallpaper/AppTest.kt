/*
 * Robolectric tests of App. The first checks that the stored config, custom config, theme and
 * custom theme start out as defaults, and that a stored config survives a second onCreate. The
 * second checks that an app-open ad shows on a return to the foreground, but not on the start that
 * follows the skip broadcast. Tests move the main looper's clock with idle so that delayed posts
 * run.
 */
package com.lanbenix.fluidwallpaper

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import app.utils.ConfigUtils
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.tormezo.InterstitialAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val prefs = AppPrefs.create(app)

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun onCreateSeedsTheStoredConfigsAndThemesOnlyWhenEmpty() {
        assertEquals(Config(), ConfigUtils.instance.parseConfig(prefs.config))
        assertEquals(Config(), ConfigUtils.instance.parseConfig(prefs.customConfig))
        assertEquals("default", ConfigUtils.instance.parseTheme(prefs.theme).name)
        val custom = ConfigUtils.instance.parseTheme(prefs.customTheme)
        assertTrue(custom.isCustom == true && !custom.isLocal)

        // A starred config stored before onCreate runs again must survive, so seeding leaves
        // non-empty values alone.
        prefs.config = Config(star = true).toJson()
        app.onCreate()
        assertTrue(ConfigUtils.instance.parseConfig(prefs.config).star)
    }

    @Test
    fun theAppOpenAdShowsOnReturnToTheForegroundButNotAfterTheSkipBroadcast() {
        AdsUtils.init(app, true, false, false)
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val process = ProcessLifecycleOwner.get()
        idle(1000)
        val ads = InterstitialAdManager.getInstance()

        // Zeroing lastShownTime means any shown ad makes it positive. After the broadcast, this
        // start shows nothing, and skipOpenAd is false again afterward.
        ads.lastShownTime = 0L
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("action_not_show_open_ads"))
        app.onStart(process)
        idle(1000)
        assertEquals(0L, ads.lastShownTime)
        assertFalse(App.skipOpenAd)

        // Stop then start stands for leaving and returning, and this second start shows the ad.
        app.onStop(process)
        app.onStart(process)
        idle(1000)
        assertTrue(ads.lastShownTime > 0)
        screen.pause().stop().destroy()
    }
}
