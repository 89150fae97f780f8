/*
 * Robolectric tests for the purchase screen against a fake billing catalogue. Each test chooses
 * its catalogue entries before opening. `open` then waits for the client connection and for the
 * plan rows to be filled, or for the activity to finish. `unpaid` checks every source of paid
 * status, so each test can confirm the user stayed unpaid.
 */
package com.lanbenix.fluidwallpaper.ui.purchase

import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.billing.BillingTestData
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.tormezo.AdsConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import prefs.PremiumPrefs
import android.os.Looper
import android.widget.CompoundButton
import android.widget.TextView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each test assigns the controller before use, either through `open` or directly in the
     * no-catalogue test.
     */
    private lateinit var controller: ActivityController<PurchaseActivity>

    @Before
    fun reset() = BillingTestData.resetCaches()

    @After
    fun noCatalogue() = BillingTestData.noCatalogue()

    private fun open(): PurchaseActivity {
        controller = Robolectric.buildActivity(PurchaseActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the client connects after 1 s
        val activity = controller.get()
        // The wait stops either when the trial title has text or when the activity is finishing,
        // so a screen that closes early does not stall the test.
        BillingTestData.idleUntil { activity.text(R.id.tvTrialTitle).isNotEmpty() || activity.isFinishing } // the rows are filled
        return activity
    }

    private fun PurchaseActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * This is true only if the ads flag, the pro pref and the premium pref are all false, and no
     * subscription SKU is recorded as purchased in `PurchaseCache`.
     */
    private fun unpaid() = !AdsConstant.isPurchased && !AppPrefs.create(app).isPro && !PremiumPrefs.isPremium(app) &&
        PurchaseActivity.subscriptionSkus.none { PurchaseCache.getInstance().isProductPurchased(it) }

    @Test
    fun billingAtStartFillsTheCachesAndLeavesTheUserUnpaid() {
        // Three catalogue entries are loaded. The checks confirm the yearly product reached
        // `PurchaseCache` and the two weekly products reached `ProductDetailsStore`.
        BillingTestData.useCatalogue(BillingTestData.TRIAL_WEEKLY, BillingTestData.DIRECT_WEEKLY, BillingTestData.YEARLY_DISCOUNT)
        open()
        assertNotNull(PurchaseCache.getInstance().getProductDetail("pro_yearly_discount_2"))
        assertTrue(ProductDetailsStore.productDetails.keys.containsAll(listOf("weekly_trial3d_2026", "weekly_notrial_1_2026")))
        assertTrue(unpaid())
    }

    @Test
    fun purchaseScreenShowsBothPlanRowsWithTheirPrices() {
        BillingTestData.useCatalogue(BillingTestData.TRIAL_WEEKLY, BillingTestData.DIRECT_WEEKLY)
        val activity = open()
        // The titles and prices come from the trial and direct catalogue entries. The button text
        // follows the trial plan, which is selected by default.
        assertEquals("3 days free trial", activity.text(R.id.tvTrialTitle))
        assertTrue(activity.text(R.id.tvTrialPrice).contains("$14.99"))
        assertEquals("Weekly", activity.text(R.id.tvDirectTitle))
        assertTrue(activity.text(R.id.tvDirectPrice).contains("$11.99"))
        assertEquals("Start free trial", activity.text(R.id.btnPurchase))
        assertTrue(activity.findViewById<View>(R.id.tvPolicy).isShown)
    }

    @Test
    fun trialSwitchMovesTheSelectionToTheDirectPlan() {
        BillingTestData.useCatalogue(BillingTestData.TRIAL_WEEKLY, BillingTestData.DIRECT_WEEKLY)
        val activity = open()
        val toggle = activity.findViewById<CompoundButton>(R.id.swEnableFreeTrial)
        assertTrue(toggle.isChecked)
        // Unchecking the switch moves the selection to the direct plan. The button label and the
        // guide text change with it.
        toggle.isChecked = false
        assertTrue(activity.findViewById<CompoundButton>(R.id.rbDirect).isChecked)
        assertEquals("Continue", activity.text(R.id.btnPurchase))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvGuideDirect).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvGuideTrial).visibility)
    }

    @Test
    fun buyingEndsUnpaidAndTheScreenStaysOpen() {
        BillingTestData.useCatalogue(BillingTestData.TRIAL_WEEKLY, BillingTestData.DIRECT_WEEKLY)
        val activity = open()
        activity.findViewById<View>(R.id.btnPurchase).performClick()
        // The button is disabled as soon as the purchase flow starts. The test waits until it is
        // enabled again, then checks that the screen stayed open and nothing was granted.
        assertFalse(activity.findViewById<View>(R.id.btnPurchase).isEnabled) // the store sheet is up
        BillingTestData.idleUntil { activity.findViewById<View>(R.id.btnPurchase).isEnabled }
        assertTrue(activity.findViewById<View>(R.id.btnPurchase).isEnabled)
        assertFalse(activity.isFinishing)
        assertTrue(unpaid())
    }

    @Test
    fun noCatalogueShowsTheEmptyStateWithin15Seconds() {
        // No catalogue is set here. The test idles for 15 seconds and then waits for the loading
        // view to hide. After that, both plan rows must be gone and the button disabled.
        controller = Robolectric.buildActivity(PurchaseActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        BillingTestData.idleUntil { activity.findViewById<View>(R.id.llLoading).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llLoading).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rowTrial).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rowDirect).visibility)
        assertFalse(activity.findViewById<View>(R.id.btnPurchase).isEnabled)
        assertTrue(unpaid())
    }
}
