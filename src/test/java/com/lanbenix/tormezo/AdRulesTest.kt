/*
 * Checks the ad rules that need no running ads: the interstitial interval chosen by network
 * country, the excluded-screen test, the id validators, parsing of a remote id payload, and id
 * overrides. Every setter that changes shared state is undone in a finally block, so a failed
 * assertion cannot leak into other tests. The same two baked ids serve as the reference for the
 * account checks.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * App ids take the form with "~", ad units the form with "/"; otherUnit belongs to a different
     * account than sampleApp.
     */
    private val sampleApp = "ca-app-pub-3940256099942544~3347511713"
    private val sampleUnit = "ca-app-pub-3940256099942544/1033173712"
    private val otherUnit = "ca-app-pub-1111111111111111/2222222222"
    private val baked = mapOf(AdSlot.APP_ID to sampleApp, AdSlot.INTERSTITIAL to sampleUnit)

    /**
     * Sets the network country, lets resolveCountryAdTime report the code and interval it chose,
     * and checks that the interstitial manager now uses that interval.
     */
    private fun intervalFor(country: String): Pair<String, Long> {
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso(country)
        var logged: Pair<String, Long>? = null
        AdTimeUtils.resolveCountryAdTime(context) { code, ms -> logged = code to ms }
        assertEquals(logged!!.second, InterstitialAdManager.getInstance().intervalMs)
        return logged!!
    }

    @Test
    fun countryTiersSetTheInterstitialInterval() {
        // The lowercase "us" comes back as "US". ZZ, not one of the named countries here, gets 20
        // s.
        assertEquals("US" to 30_000L, intervalFor("us"))
        assertEquals(25_000L, intervalFor("ES").second)
        assertEquals(20_000L, intervalFor("PH").second)
        assertEquals(15_000L, intervalFor("AR").second)
        assertEquals(10_000L, intervalFor("IN").second)
        assertEquals(20_000L, intervalFor("ZZ").second)
        // A positive override of at least 5 s wins over the tier; a shorter one is dropped.
        try {
            AdTimeUtils.setOverrideShowTime(8_000L)
            assertEquals(8_000L, intervalFor("US").second)
            AdTimeUtils.setOverrideShowTime(3_000L)
            // 3 s is below the 5 s floor, so the US tier of 30 s applies again.
            assertEquals(30_000L, intervalFor("US").second)
        } finally {
            AdTimeUtils.setOverrideShowTime(0L)
        }
    }

    @Test
    fun longestIntervalIsNeverShorterThanTheMiddleOne() {
        // Saved before the test and restored afterwards, because midInterval is shared state.
        val mid = AdsUtils.midInterval
        try {
            assertEquals(30_000L, AdsUtils.maxInterval)
            AdsUtils.midInterval = 40_000L
            // maxInterval stays at 30 s while midInterval is lower, and rises with midInterval
            // once it exceeds 30 s.
            assertEquals(40_000L, AdsUtils.maxInterval)
        } finally {
            AdsUtils.midInterval = mid
        }
    }

    @Test
    fun screensWithExcludedKeywordsGetNoAppOpenAd() {
        // Only the screen names differ between these cases; the two excluded ones hold a keyword
        // that GalleryActivity lacks.
        assertTrue(AdsUtils.isExcludedActivity(Robolectric.buildActivity(MySetupScreen::class.java).get()))
        assertTrue(AdsUtils.isExcludedActivity(Robolectric.buildActivity(LanguagePickActivity::class.java).get()))
        assertFalse(AdsUtils.isExcludedActivity(Robolectric.buildActivity(GalleryActivity::class.java).get()))
    }

    @Test
    fun idValidatorsTellAppIdsFromAdUnits() {
        assertTrue(AdsConstant.appIdValidator().isValid(AdsConstant.getAdMobAppId(context)))
        assertFalse(AdsConstant.appIdValidator().matches(sampleUnit))
        assertTrue(AdsConstant.adUnitValidator().matches(sampleUnit))
        // The right shape with too few digits is still rejected.
        assertFalse(AdsConstant.adUnitValidator().matches("ca-app-pub-123/456"))
    }

    @Test
    fun remotePayloadKeepsValidSlotsAndDropsMalformedOnes() {
        // The interstitial value carries spaces, banner is malformed, bogus is an unknown slot,
        // and native is empty.
        val json = """{"version":"7","interstitial":" ca-app-pub-3940256099942544/1111111111 ",
            "banner":"not-an-id","bogus":"x","native":""}"""
        val result = AdConfigValidator.parse(json, baked, "com.app")
        assertNull(result.rejection)
        assertEquals("7", result.version)
        assertEquals(mapOf(AdSlot.INTERSTITIAL to "ca-app-pub-3940256099942544/1111111111"), result.values)
        // The padded id is kept trimmed; the empty native value is skipped without being listed
        // among the dropped entries.
        assertEquals(listOf("banner (malformed 'not-an-id')", "bogus (unknown slot)"), result.dropped.sorted())
    }

    @Test
    fun remotePayloadIsRejectedWhole() {
        // Each of these fails the whole payload with a reason, before any slot is read.
        assertEquals("not a JSON object", AdConfigValidator.parse("[]", baked, "com.app").rejection)
        assertEquals("disabled by payload", AdConfigValidator.parse("""{"enabled":false}""", baked, "com.app").rejection)
        assertEquals("payload is for package 'com.other'",
            AdConfigValidator.parse("""{"package":"com.other"}""", baked, "com.app").rejection)
        // A unit of another AdMob account, remote or (when the app id is overridden) baked.
        val foreign = AdConfigValidator.parse("""{"interstitial":"$otherUnit"}""", baked, "com.app")
        // A single foreign unit rejects the whole payload, so none of its values survive.
        assertTrue(foreign.rejection!!.startsWith("interstitial (remote $otherUnit)"))
        assertTrue(foreign.values.isEmpty())
        // With the app id overridden to another account, the baked interstitial no longer matches
        // it.
        assertEquals("interstitial (baked $sampleUnit) is not in the AdMob account of app_id ca-app-pub-1111111111111111~2222222222",
            AdConfigValidator.findMismatch(mapOf(AdSlot.APP_ID to "ca-app-pub-1111111111111111~2222222222"), baked))
        assertNull(AdConfigValidator.findMismatch(emptyMap(), baked))
    }

    @Test
    fun acceptedOverridesReplaceTheBakedIds() {
        val remote = "ca-app-pub-3940256099942544/1111111111"
        assertEquals(sampleUnit, AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB))
        try {
            AdIdOverrides.setOverrides(mapOf(AdSlot.INTERSTITIAL to remote), AdIdOverrides.Source.REMOTE_CONFIG, "1")
            assertEquals(remote, AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB))
            assertEquals(remote, AdsConstant.getAdId(context, AdSlot.INTERSTITIAL))
            // The override for the INTERSTITIAL slot changes FULL_ADMOB but leaves the splash id
            // on its baked value.
            assertEquals(sampleUnit, AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB_SPLASH))
        } finally {
            // Empty overrides bring back the baked ids for later tests.
            AdIdOverrides.setOverrides(emptyMap(), AdIdOverrides.Source.REMOTE_CONFIG, "")
        }
    }
}

class MySetupScreen : Activity()
class LanguagePickActivity : Activity()
class GalleryActivity : Activity()
