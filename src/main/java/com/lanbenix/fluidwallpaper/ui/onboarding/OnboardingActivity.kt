/*
 * Shows a three-page introduction in a ViewPager2 and then hands off to StartActivity. onCreate
 * reads a stored AppPreferences flag and calls finishOnboarding without marking when onboarding
 * was already shown, then sets the layout and builds the pager. The next button advances one page
 * at a time; on the last page it, like the back button, marks the flag, launches StartActivity
 * (plus PurchaseActivity under a purchase check) and finishes this activity. A page-change
 * callback restyles the button for each page.
 */
package com.lanbenix.fluidwallpaper.ui.onboarding

import adapter.OnboardingPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewpager2.widget.ViewPager2
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.ui.start.StartActivity
import data.AppPreferences
import databinding.ActivityOnboardingBinding
import model.OnboardingPage
import o0.z0_2
import q0.d_2
import utils.EdgeToEdge
import utils.IapHelper

class OnboardingActivity : AppCompatActivity() {

    /**
     * Inflated on first access, which in onCreate is the setContentView call.
     */
    val binding by lazy { ActivityOnboardingBinding.inflate(layoutInflater) }

    var pagerAdapter: OnboardingPagerAdapter? = null

    private fun setupViewPager() {

        // The order of these pages fixes the indices used elsewhere: index 2, the third page, is
        // treated as the last.
        val onboardingPage = mutableListOf<OnboardingPage>()
        onboardingPage.add(
            OnboardingPage(
                getString(R.string.title_intro_1_2),
                getString(R.string.description_intro_1_2),
                R.drawable.img_intro_1
            )
        )
        onboardingPage.add(
            OnboardingPage(
                getString(R.string.title_intro_2_2),
                getString(R.string.description_intro_2_2),
                R.drawable.img_intro_2
            )
        )
        onboardingPage.add(
            OnboardingPage(
                getString(R.string.title_intro_3_2),
                getString(R.string.description_intro_3_2),
                R.drawable.img_intro_3
            )
        )
        pagerAdapter = OnboardingPagerAdapter(onboardingPage)
        binding.screenViewpager.adapter = pagerAdapter
        binding.dotsIndicator.g(binding.screenViewpager)
        binding.nextButton.setOnClickListener { onNextClicked(it) }

        // Every page change, whether from a swipe or from onNextClicked, restyles the button for
        // the new current item.
        binding.screenViewpager.n(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                updateButtonForPage(binding.screenViewpager.currentItem)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        // Lets the layout draw behind the system bars, leaving inset handling to the EdgeToEdge
        // call that follows.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        EdgeToEdge.applyInsets(binding.root, false, true, edgeToEdge = false)
    }

    private fun onNextClicked(view: View) {
        // Index 2 is the last page; adding or removing pages requires changing this check and the
        // matching case in updateButtonForPage.
        if (binding.screenViewpager.currentItem == 2) {
            finishOnboarding(true)
        } else {
            binding.screenViewpager.s(binding.screenViewpager.currentItem + 1, true)
        }
    }

    /**
     * Returns true until markOnboardingShown has stored the flag.
     */
    fun shouldShowOnboarding(): Boolean {
        return !AppPreferences.getInstance(this).isOnboardingShown()
    }

    fun markOnboardingShown() {
        AppPreferences.getInstance(this).setOnboardingShown(true)
    }


    fun updateButtonForPage(position: Int) {
        binding.nextButton.apply {
            when (position) {
                // The last page gets white text, the get-started label and its own background;
                // every other page gets the next-button styling.
                2 -> {
                    setTextColor(d_2.getColor(this@OnboardingActivity, android.R.color.white))
                    setText(R.string.get_started)
                    setBackgroundResource(R.drawable.bg_button_start_onboarding)
                }
                else -> {
                    setTextColor(d_2.getColor(this@OnboardingActivity, R.color.dark_purple))
                    setText(R.string.next)
                    setBackgroundResource(R.drawable.bg_button_next_onboarding)
                }
            }
        }
    }

    fun finishOnboarding(isNeedMark: Boolean) {
        if (isNeedMark) {
            markOnboardingShown()
        }
        val myIntent = Intent(this@OnboardingActivity, StartActivity::class.java)
        // Passes first_time as true to StartActivity on every path through this method.
        myIntent.putExtra("first_time", true)

        z0_2.j(this).apply {
            i(StartActivity::class.java)
            a(myIntent)
            // PurchaseActivity is added after the StartActivity intent only when
            // AdsConstant.isPurchased is false and IapHelper.isPurchased returns true.
            if (!AdsConstant.isPurchased && IapHelper.isPurchased(this@OnboardingActivity)) {
                a(Intent(this@OnboardingActivity, PurchaseActivity::class.java))
            }
            w()
        }

        // Removes this activity from the back stack once the next screens are started.
        finish()
    }

    /**
     * Back never steps to an earlier page; it ends onboarding and marks it shown, like the
     * last-page button.
     */
    override fun onBackPressed() {
        finishOnboarding(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!shouldShowOnboarding()) {
            finishOnboarding(false)
        }

        setContentView(binding.root)
        setupViewPager()
    }
}
