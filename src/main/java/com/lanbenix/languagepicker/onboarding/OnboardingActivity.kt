/*
 * Reads the pages from the intent and shows them in a ViewPager2 through OnboardingAdapter.
 * LpOnboardingBottomBar is bound to the pager and given a lambda that ends the flow with RESULT_OK
 * and finish.
 */
package com.lanbenix.languagepicker.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.viewpager2.widget.ViewPager2
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.languagepicker.extensions.applyEdgeToEdgeStyle
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.view.LpOnboardingBottomBar
import onboarding.OnboardingAdapter
import ui.applyInsetsPadding

/**
 * The onboarding pages given in the extra "onboarding_items"; continue goes to the next page and, on
 * the last one, returns RESULT_OK to the caller.
 */
class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // Inset padding on the root keeps the content clear of the system bars.
        findViewById<android.view.View>(R.id.onboardingRoot).applyInsetsPadding()

        // IntentCompat reads the typed list the same way on every API level. A missing extra
        // becomes an empty list, so the pager shows no pages.
        val items = IntentCompat.getParcelableArrayListExtra(intent, EXTRA_ITEMS, OnboardingItem::class.java).orEmpty()
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = OnboardingAdapter(items)
        findViewById<LpOnboardingBottomBar>(R.id.bottomBar).bindViewPager2(viewPager) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        const val EXTRA_ITEMS = "onboarding_items"
    }
}
