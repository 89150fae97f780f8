/*
 * Robolectric tests of the billing rules: ISO period parsing, splitting offers into trial, intro
 * and renewal phases, and choosing plans from store products. They also cover picking the running
 * sale and its time window, building the price and terms spans, and keeping pending or
 * unacknowledged purchases out of the paid state. The product details come from BillingTestData's
 * JSON catalogues, and the shared caches are reset before each test.
 */
package com.lanbenix.billing

import android.app.Application
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.testProductDetails
import com.lanbenix.billing.billing.BillingLifecycle
import com.lanbenix.billing.ext.BillingPeriodParser
import com.lanbenix.billing.ext.PeriodUnit
import com.lanbenix.billing.ext.buildTermsPrivacySpan
import com.lanbenix.billing.ext.buildYearlyPriceSpan
import com.lanbenix.billing.model.OfferSnapshot
import com.lanbenix.billing.model.PhaseSnapshot
import com.lanbenix.billing.model.PlanOfferResolver
import com.lanbenix.billing.model.classifyOffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import app.prefs.AppPrefs
import sale.SaleStageProvider

@RunWith(RobolectricTestRunner::class)
class BillingRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * PurchaseCache and ProductDetailsStore are shared singletons, so each test starts from empty
     * caches.
     */
    @Before
    fun reset() = BillingTestData.resetCaches()

    @Test
    fun isoPeriodsReadAsDaysAndBadOnesAsNothing() {
        // A week counts as 7 days, a month as 30 and a year as 365, so P2W parses to 14.
        assertEquals(listOf(3, 7, 30, 365, 14), listOf("P3D", "P1W", "P1M", "P1Y", "P2W").map { BillingPeriodParser.parseDays(it) })
        val year = BillingPeriodParser.parse("P1Y")!!
        assertEquals(listOf(1, PeriodUnit.YEAR), listOf(year.getPeriodCount(), year.getPeriodUnit()))
        // Null, empty, a missing "P", a missing count, a non-numeric count and the unsupported
        // unit "H" each give null, and parseDays turns a failed parse into 0.
        listOf(null, "", "3D", "P", "PXD", "P1H").forEach { assertNull(it, BillingPeriodParser.parse(it)) }
        assertEquals(0, BillingPeriodParser.parseDays("garbage"))
    }

    @Test
    fun offersSplitIntoTrialIntroAndRenewal() {
        // Builds a phase with a single cycle. Mode 2 is finite-recurring and mode 1 is
        // infinite-recurring, following Play Billing's recurrence modes.
        fun phase(i: Int, micros: Long, mode: Int, period: String = "P1W") = PhaseSnapshot(i, micros, mode, 1, period)
        // A free finite week becomes the trial at index 0, a finite month at 0.99 below the 4.99
        // renewal becomes the intro at index 1, and the infinite phase at index 2 is the renewal.
        val full = classifyOffer(OfferSnapshot("t", "o", "b", emptyList(), listOf(phase(0, 0, 2), phase(1, 990_000, 2, "P1M"), phase(2, 4_990_000, 1))))!!
        assertEquals(listOf(0, 1, 2), listOf(full.trialPhaseIndex, full.introPhaseIndex, full.renewalPhaseIndex))
        // No recurring phase: not a plan at all. A dearer finite phase is no intro.
        assertNull(classifyOffer(OfferSnapshot("t", null, "b", emptyList(), listOf(phase(0, 0, 2)))))
        // The finite phase at 9.99 costs more than the 4.99 renewal, so the offer gets neither a
        // trial nor an intro.
        val noIntro = classifyOffer(OfferSnapshot("t", null, "b", emptyList(), listOf(phase(0, 9_990_000, 2), phase(1, 4_990_000, 1))))!!
        assertEquals(listOf(null, null), listOf(noIntro.trialPhaseIndex, noIntro.introPhaseIndex))

        // On store products: the trial plan comes from the trial offer; the direct plan ranks an offer with
        // an id over the base plan over an intro offer, and an offer id filter picks that offer.
        val trial = PlanOfferResolver.resolveTrialPlan(testProductDetails(BillingTestData.TRIAL_WEEKLY))!!
        assertEquals(listOf(true, 3, "$14.99"), listOf(trial.hasFreeTrial, trial.freeTrialPeriod?.getDays(), trial.renewalFormattedPrice))
        // With no offer id given, DIRECT_WEEKLY resolves to its base plan's token, with no trial
        // or intro and a renewal of $11.99.
        val direct = PlanOfferResolver.resolveDirectPlan(testProductDetails(BillingTestData.DIRECT_WEEKLY))!!
        assertEquals(listOf("base-token", false, false, "$11.99"), listOf(direct.offerToken, direct.hasFreeTrial, direct.hasIntroPrice, direct.renewalFormattedPrice))
        // Asking for offer id "intro" picks the intro offer: $1.99 for P1W, which is 7 days.
        val intro = PlanOfferResolver.resolveDirectPlan(testProductDetails(BillingTestData.DIRECT_WEEKLY), "intro")!!
        assertEquals(listOf("intro-token", true, "$1.99", 7), listOf(intro.offerToken, intro.hasIntroPrice, intro.introFormattedPrice, intro.introPeriod?.getDays()))
        // DIRECT_WEEKLY has no free phase, so no trial plan resolves from it.
        assertNull(PlanOfferResolver.resolveTrialPlan(testProductDetails(BillingTestData.DIRECT_WEEKLY)))
        // The first candidate id that resolves wins; missing ones are skipped.
        val picked = PlanOfferResolver.resolveDirectAmongProducts(listOf("", "missing", "weekly_notrial_1_2026"),
            mapOf("missing" to null, "weekly_notrial_1_2026" to testProductDetails(BillingTestData.DIRECT_WEEKLY)))
        // The empty id and "missing" (mapped to null) are passed over, and the third id is the one
        // returned.
        assertEquals("weekly_notrial_1_2026", picked?.productId)
    }

    @Test
    fun saleCalendarPicksTheDatedSaleElseTheFirstLaunchHalfHour() {
        val now = System.currentTimeMillis()
        val today = Calendar.getInstance()
        val month = today.get(Calendar.MONTH) + 1
        val day = today.get(Calendar.DAY_OF_MONTH)
        // Derives the expected dated sale from today's month and day, so this test's expectation
        // depends on the date it runs.
        val dated = when {
            (month == 11 && day >= 18) || (month == 12 && day <= 3) -> "Black Friday"
            month == 12 && day in 8..25 -> "Christmas Sale"
            (month == 12 && day >= 26) || (month == 1 && day <= 5) -> "New Year Sale"
            else -> null
        }
        // No first launch stored yet: only a dated sale can be running.
        assertEquals(dated, SaleStageProvider.getCurrentStage(app).first?.name)

        // Records the first launch as 10 minutes ago; the second call must not replace it.
        AppPrefs.saveTime(app, now - 10 * 60 * 1000)
        AppPrefs.saveTime(app, now) // the first launch time is kept
        val (stage, range) = SaleStageProvider.getCurrentStage(app)
        // Without a dated sale, the first-launch offer is the one running.
        assertEquals(dated ?: "Limited Time Offer", stage?.name)
        assertTrue(range!!.first <= now && now <= range.second)
        // The first-launch window closes 30 minutes after the first launch, which is 20 minutes
        // from now.
        if (dated == null) assertEquals(now - 10 * 60 * 1000 + 30 * 60 * 1000, range.second)
    }

    @Test
    fun priceSpansStrikeTheDoubledPriceAndLinkTermsAndPrivacy() {
        // The price is given as 29,990,000 micros in USD; doubling it gives 59.98, which is the
        // struck-through text, while 29.99 is the bold text.
        val yearly = app.buildYearlyPriceSpan("$29.99", 29_990_000L to "USD")
        val struck = yearly.getSpans(0, yearly.length, StrikethroughSpan::class.java).single()
        assertTrue(yearly.substring(yearly.getSpanStart(struck), yearly.getSpanEnd(struck)).contains("59.98"))
        val bold = yearly.getSpans(0, yearly.length, StyleSpan::class.java).single()
        assertTrue(yearly.substring(yearly.getSpanStart(bold), yearly.getSpanEnd(bold)).contains("29.99"))

        val opened = mutableListOf<String>()
        val text = "Read Terms and Privacy."
        // The 0 is passed as it stands; the two lambdas are the click actions for the terms link
        // and the privacy link.
        val links = buildTermsPrivacySpan(text, "Terms", "Privacy", 0, { opened += "terms" }, { opened += "privacy" })
        val spans = links.getSpans(0, links.length, ClickableSpan::class.java).sortedBy { links.getSpanStart(it) }
        assertEquals(listOf("Terms", "Privacy"), spans.map { links.substring(links.getSpanStart(it), links.getSpanEnd(it)) })
        // Clicking the spans in text order runs the terms action first and the privacy action
        // second.
        spans.forEach { it.onClick(android.view.View(app)) }
        assertEquals(listOf("terms", "privacy"), opened)
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, links.getSpanFlags(spans[0]))
    }

    @Test
    fun unacknowledgedOrPendingPurchasesLeaveTheUserUnpaid() {
        val billing = BillingLifecycle(app)
        billing.startBillingConnection()
        // Idles the main looper for 2 s so that the connection setup can finish before
        // availability is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(billing.isBillingAvailable())

        // purchaseState 2 is a pending purchase; the second purchase is purchased (state 1) but
        // not acknowledged.
        val pending = Purchase("""{"productId": "pro_weekly", "purchaseState": 2, "purchaseToken": "p1"}""", "")
        val unacknowledged = Purchase("""{"productId": "pro_yearly", "purchaseState": 1, "acknowledged": false, "purchaseToken": "p2"}""", "")
        var answered: BillingResult? = null
        billing.purchaseResult.observeForever { answered = it?.billingResult }
        // Response code 0 is OK, with both purchases delivered in one update.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(pending, unacknowledged))
        BillingTestData.idleUntil { answered != null }

        val cache = PurchaseCache.getInstance()
        assertEquals(0, answered?.responseCode)
        assertFalse(cache.isProductPurchased("pro_weekly"))
        assertFalse(cache.isProductPurchased("pro_yearly"))
        // Neither product counts as bought, and only the pending purchase lands in
        // restoredPurchases.
        assertEquals(listOf(pending), cache.restoredPurchases)
    }
}
