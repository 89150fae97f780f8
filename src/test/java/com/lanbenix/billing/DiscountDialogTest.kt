/*
 * Robolectric test of DiscountDialog while a sale is running. The dialog takes the yearly
 * discount's price from ProductDetailsStore and shows it with a countdown, and its buy button
 * calls the purchase callback.
 */
package com.lanbenix.billing

import android.app.Application
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.prefs.AppPrefs
import com.android.billingclient.api.testProductDetails
import com.lanbenix.billing.dialog.DiscountDialog
import com.lanbenix.billing.view.CountdownTimerView
import com.lanbenix.fluidwallpaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DiscountDialogTest {
    @Test
    fun discountDialogDuringASaleShowsThePriceAndItsCountdown() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppPrefs.saveTime(app, System.currentTimeMillis()) // opens the first-launch sale if no dated one runs
        // The dialog finds the product's price through this map, under the same product id it is
        // given below.
        ProductDetailsStore.productDetails = mapOf("pro_yearly_discount_2" to testProductDetails(BillingTestData.YEARLY_DISCOUNT))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var bought = false

        // The third argument records a purchase; the last callback does nothing.
        val dialog = DiscountDialog(activity, "pro_yearly_discount_2", { bought = true }, {})
        dialog.showDiscount()

        assertTrue(dialog.isShowing)
        val shown = ShadowDialog.getLatestDialog()
        val timer = shown.findViewById<CountdownTimerView>(R.id.timerView)
        // The timer's children are 7 TextViews, four number cells separated by colons. Because not
        // every cell reads "00", the countdown still has time left.
        val cells = (0 until timer.childCount).map { (timer.getChildAt(it) as TextView).text.toString() }
        assertEquals(7, cells.size)
        assertNotEquals(listOf("00", ":", "00", ":", "00", ":", "00"), cells)
        assertTrue(shown.findViewById<TextView>(R.id.tvPrice).text.contains("29.99"))
        val buy = shown.findViewById<TextView>(R.id.btnBuy)
        assertEquals("Continue", buy.text.toString())
        // A click on "Continue" must reach the purchase callback.
        buy.performClick()
        assertTrue(bought)
    }
}
