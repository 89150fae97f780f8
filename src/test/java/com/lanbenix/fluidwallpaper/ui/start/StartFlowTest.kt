/*
 * Robolectric tests follow start-up from SplashActivity through the language and onboarding
 * screens to StartActivity, then check the hub's buttons, drawer items and back handling. splash()
 * runs the splash with its timer elapsed and returns the intent it started. returnFrom() sends
 * RESULT_OK back, so the splash goes on to its next step, and the tests chain these calls in the
 * order the flow needs. offline() clears the active network, which the tests' own comments treat
 * as ads being off. Flags in AppPrefs decide the next screen and are read before and after each
 * flow.
 */
package com.lanbenix.fluidwallpaper.ui.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.Gravity
import android.widget.Button
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.ui.splash.SplashActivity
import com.lanbenix.fluidwallpaper.view.ExitBottomSheetDialogFragment
import com.lanbenix.languagepicker.activity.LanguageActivity
import com.lanbenix.languagepicker.dialog.LanguagePickerDialog
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A getter, so every use calls AppPrefs.create again instead of keeping one instance.
     */
    private val prefs get() = AppPrefs.create(app)

    /**
     * Null network info means no active connection; the tests use this to run the flow with ads
     * off.
     */
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** Starts the splash, lets its timer run out and returns it with the screen it opened. */
    private fun splash(): Pair<SplashActivity, Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the main looper on by 16 seconds, enough for the splash timer to fire in these
        // tests.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
        // nextStartedActivity removes the intent it returns, so the next call gives the following
        // start or null.
        return splash to shadowOf(splash).nextStartedActivity
    }

    private fun Activity.returnFrom(intent: Intent) {
        // Delivers RESULT_OK for this intent and then runs the tasks the result handler posted.
        shadowOf(this).receiveResult(intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Builds and shows the hub, then idles so its posted start-up work has run before any click.
     */
    private fun hub() = Robolectric.buildActivity(StartActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    @Test
    fun freshInstallGoesSplashLanguageOnboardingHubAndStoresTheFlags() {
        val (splash, language) = splash()
        assertEquals(LanguageActivity::class.java.name, language.component!!.className)

        splash.returnFrom(language)
        val onboarding = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        // The onboarding screen gets its pages as a parcelable list under "onboarding_items"; the
        // check fixes both the three images and their order.
        val items = onboarding.getParcelableArrayListExtra("onboarding_items", OnboardingItem::class.java)!!
        assertEquals(listOf(R.drawable.img_intro_1, R.drawable.img_intro_2, R.drawable.img_intro_3), items.map { it.image })

        splash.returnFrom(onboarding)
        assertEquals(StartActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Once onboarding returns, the splash opens the hub and finishes itself.
        assertTrue(splash.isFinishing)
        // After the full flow the language flag reads true and the intro flag false.
        assertTrue(prefs.isFirstTimeLanguage)
        assertFalse(prefs.isFirstTimeIntro)
    }

    @Test
    fun splashNextScreenFollowsAdsAndTheLanguageFlag() {
        // Ads on: the language screen, whatever the flag says.
        prefs.isFirstTimeLanguage = true
        // With the network up, so ads on, the language screen comes next even though the flag is
        // already set.
        assertEquals(LanguageActivity::class.java.name, splash().second.component!!.className)

        // Ads off (no network): onboarding until the language flag is set, then the hub.
        offline()
        prefs.isFirstTimeLanguage = false
        // Offline with the language flag false, the next screen is onboarding; setting the flag
        // true sends the splash straight to the hub.
        assertEquals(OnboardingActivity::class.java.name, splash().second.component!!.className)
        prefs.isFirstTimeLanguage = true
        assertEquals(StartActivity::class.java.name, splash().second.component!!.className)
    }

    @Test
    fun hubButtonsAndDrawerItemsOpenTheirScreens() {
        offline()
        val hub = hub()
        hub.findViewById<android.view.View>(R.id.btnPro).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        val nav = hub.findViewById<NavigationView>(R.id.nav_view)
        fun select(id: Int): Intent? {
            // Calls the activity's navigation listener directly instead of tapping the drawer row;
            // the idle runs any work it posted.
            hub.onNavigationItemSelected(nav.menu.findItem(id))
            ShadowLooper.idleMainLooper()
            return shadowOf(hub).nextStartedActivity
        }
        assertEquals(PurchaseActivity::class.java.name, select(R.id.nav_pro)!!.component!!.className)
        // The share item starts an ACTION_SEND intent directly, with no chooser around it.
        assertEquals(Intent.ACTION_SEND, select(R.id.nav_share)!!.action)
        // More apps opens a market URI with a fixed developer id.
        assertEquals("market://dev?id=1234567890123456789", select(R.id.nav_more_apps)!!.dataString)
        select(R.id.nav_language)
        // The language item shows a LanguagePickerDialog fragment under its tag, rather than
        // starting an activity.
        assertNotNull(hub.supportFragmentManager.findFragmentByTag(LanguagePickerDialog.tag))
    }

    @Test
    fun hubBackClosesTheDrawerFirstThenShowsTheExitSheetWhoseButtonFinishes() {
        offline()
        val hub = hub()
        // The DrawerLayout is found as the parent of the main content view.
        val drawer = hub.findViewById<android.view.View>(R.id.contentMain).parent as DrawerLayout
        // Opens the drawer without animation so it is fully open at once.
        drawer.openDrawer(Gravity.START, false)
        ShadowLooper.idleMainLooper()

        // The open drawer takes the first back (it starts closing); no exit sheet yet.
        hub.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(hub.supportFragmentManager.fragments.none { it is ExitBottomSheetDialogFragment })
        drawer.closeDrawer(Gravity.START, false) // the close animation's end, which Robolectric does not draw

        hub.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        // single() fails if there is no exit sheet or more than one.
        val sheet = hub.supportFragmentManager.fragments.filterIsInstance<ExitBottomSheetDialogFragment>().single()
        sheet.requireView().findViewById<Button>(R.id.btnConfirmExit).performClick()
        assertTrue(hub.isFinishing)
    }

    @Test
    fun hubBackForAStoredProFlagAsksWithTheConfirmDialog() {
        offline()
        val hub = hub()
        // The flag is written after the hub is up, so the back handler must read it at press time.
        prefs.isPro = true
        hub.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        // With the pro flag stored, back shows an AlertDialog instead of the exit sheet.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        // Confirming with the positive button finishes the hub.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(hub.isFinishing)
    }
}
