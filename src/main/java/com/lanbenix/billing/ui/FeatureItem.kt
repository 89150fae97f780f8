package com.lanbenix.billing.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One feature row of a purchase screen: its icon, its title, and whether free users have it too.
 * A zero title marks a row without text.
 */
data class FeatureItem(
    @DrawableRes val endDrawableRes: Int,
    @StringRes val titleRes: Int,
    val isUnlocked: Boolean,
)
