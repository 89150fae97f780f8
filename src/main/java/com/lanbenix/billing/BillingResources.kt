/*
 * Maps the names the billing screens use onto resource ids of the app's R, grouped into theme
 * attributes, strings, drawables and gift animations. Several names differ from the resources they
 * point to; for example, bl_guide_yearly reads R.string.yearlyPrice. To find a resource, follow
 * the mapping here rather than the name.
 */
package com.lanbenix.billing

import com.lanbenix.fluidwallpaper.R

/**
 * The billing screens' resources under the names they are called by; all of them live in the
 * app's R.
 */
object BillingResources {
    /**
     * Theme attribute ids: what they hold is resolved from the current theme, not read from these
     * values directly.
     */
    object Attrs {
        val statusBarColor = R.attr.blStatusBarColor
        val bannerImage = R.attr.blBannerImage
        val linkColor = R.attr.blLinkTextColor
    }

    /**
     * Each value is a string resource id, not text; whoever shows it resolves it against the
     * resources.
     */
    object StringIds {
        val noBrowserMessage = R.string.bl_no_browser
        val bl_terms = R.string.bl_terms
        val bl_privacy_policy = R.string.bl_privacy_policy
        val bl_description_privacy_policy = R.string.bl_description_policy
        val bl_button_free_trial = R.string.bl_start_free_trial
        val bl_button_purchase = R.string.bl_continue
        val bl_guide_yearly = R.string.yearlyPrice
        val bl_sub2_yearly = R.string.yearlyNote
        val bl_guide_weekly_trial = R.string.bl_description_1_trial
        val bl_guide_weekly = R.string.bl_description_1_2
        val bl_label_price_weekly = R.string.bl_price_per_week
        val bl_sub2_weekly = R.string.bl_weekly_price_note
    }

    /**
     * The images of the limited-offer screen, plus seasonal variants that replace some of them.
     */
    object drawable {
        val ic_unavailable = R.drawable.bl_ic_unavailable
        val limitedOfferBackground = R.drawable.bl_sale_limited_bg
        val saleOffImage = R.drawable.bl_sale_off
        val buyButtonBackground = R.drawable.bl_sale_buy_bg
        val closeButton = R.drawable.bl_sale_close
        val timerDigitBackground = R.drawable.bl_sale_timer_cell
        val blackFridayBackground = R.drawable.bl_sale_black_friday_bg
        val blackFridayOffImage = R.drawable.bl_sale_black_friday_off
        val christmasBackground = R.drawable.bl_sale_christmas_bg
        val newYearBackground = R.drawable.bl_sale_new_year_bg
        val newYearOffImage = R.drawable.bl_sale_new_year_off
        val newYearBuyButtonBackground = R.drawable.bl_sale_new_year_buy_bg
        val newYearCloseButton = R.drawable.bl_sale_new_year_close
        val newYearTimerDigitBackground = R.drawable.bl_sale_new_year_timer_cell
    }

    /** Lottie animations of the floating gift box. */
    object gift {
        /**
         * Raw resource ids of the animation files, not the animations themselves.
         */
        val giftBox = R.raw.bl_gift_box
        val christmasGiftBox = R.raw.bl_gift_christmas
    }
}
