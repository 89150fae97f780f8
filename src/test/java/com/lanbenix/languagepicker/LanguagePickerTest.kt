/*
 * Drives the language screen, the onboarding pager, the language dialog and LocaleManager's tag
 * merging under Robolectric. A chosen language is applied through AppCompatDelegate's application
 * locales, which outlive any one activity. The After hook therefore resets them to an empty list,
 * so one test's choice does not leak into the next. Rows come from measuring and laying out a
 * RecyclerView at a fixed size, because a list that has never been laid out has no child views to
 * read or click.
 */
package com.lanbenix.languagepicker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.locale.LocaleManager
import app.model.Language
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.languagepicker.activity.LanguageActivity
import com.lanbenix.languagepicker.dialog.LanguagePickerDialog
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LanguagePickerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun resetLocales() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    /**
     * The exact 720 by 4000 specs leave room for every row of these lists, so childCount matches
     * the item count. A shorter height could leave rows out, since RecyclerView only lays out what
     * fits.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.title() = findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun languageScreenListsTheLanguagesAndAChoiceAppliesItAndReturnsOk() {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.rvLanguage).rows()
        // This is the display order; index 2 is Français, so the click below must produce the fr
        // tag.
        assertEquals(listOf("English", "Español", "Français", "Deutsch", "Português", "हिन्दी", "日本語"), rows.map { it.title() })

        rows[2].performClick()
        // Lets the work posted by the click run before the locale and the result are checked.
        ShadowLooper.idleMainLooper()

        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun onboardingPagesThroughWithContinueAndReturnsOkOnTheLast() {
        val items = arrayListOf(
            OnboardingItem("One", "First page", R.drawable.img_intro_1),
            OnboardingItem("Two", "Second page", R.drawable.img_intro_2),
            OnboardingItem("Three", "Third page", R.drawable.img_intro_3),
        )
        // The three items travel as a parcelable list under this extra key and become three pages.
        val intent = Intent(app, OnboardingActivity::class.java).putParcelableArrayListExtra("onboarding_items", items)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val next = activity.findViewById<View>(R.id.continueButton)

        assertEquals(3, pager.adapter!!.itemCount)
        // Two clicks move from page 0 to page 2, the last page. Only the third click, on that last
        // page, finishes the activity with RESULT_OK.
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertFalse(activity.isFinishing)

        next.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun languageDialogChoiceAppliesTheLanguageAndCallsBack() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: Language? = null
        val dialog = LanguagePickerDialog.newInstance { picked = it }
        dialog.show(host.supportFragmentManager, LanguagePickerDialog.tag)
        ShadowLooper.idleMainLooper()

        // The list is the first child of the appcompat custom panel, so this lookup relies on the
        // dialog using a RecyclerView as its custom view.
        val list = dialog.dialog!!.findViewById<View>(androidx.appcompat.R.id.custom).let { it as android.view.ViewGroup }.getChildAt(0) as RecyclerView
        // Row 3 is Deutsch in the order shown above, so the callback must receive the de language.
        list.rows()[3].performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("de", picked!!.key)
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // After a choice, the dialog has been dismissed and is no longer added to the host.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun systemLanguagesTheAppSupportsComeFirstAndRepeatsAreDroppedFromTheLocaleList() {
        // With a Japanese system locale, ja is supported, so it moves to the front of the merged
        // list.
        RuntimeEnvironment.setQualifiers("ja-rJP")
        assertEquals(listOf("ja", "en", "es", "fr", "de", "pt", "hi"), LocaleManager.getMergedLanguageTags(app))
        // The second argument sets the index the system language takes: 2 places ja third, and 99,
        // beyond the end, leaves it last, where it already sits in the base order.
        assertEquals(listOf("en", "es", "ja", "fr", "de", "pt", "hi"), LocaleManager.getMergedLanguageTags(app, 2))
        assertEquals(listOf("en", "es", "fr", "de", "pt", "hi", "ja"), LocaleManager.getMergedLanguageTags(app, 99))
        // The locale list holds ja once, even though it is both the system language and a
        // supported one.
        assertEquals(listOf("ja", "en", "es", "fr", "de", "pt", "hi"), tags(LocaleManager.getLocaleList(app)))

        // Korean is not in the supported set, so nothing is moved and the base order stays.
        RuntimeEnvironment.setQualifiers("ko-rKR")
        assertEquals(listOf("en", "es", "fr", "de", "pt", "hi", "ja"), tags(LocaleManager.getLocaleList(app)))
    }

    /**
     * Converts a LocaleListCompat to tags by index; the !! assumes every index below size() holds
     * a locale.
     */
    private fun tags(list: LocaleListCompat) = (0 until list.size()).map { list.get(it)!!.toLanguageTag() }
}
