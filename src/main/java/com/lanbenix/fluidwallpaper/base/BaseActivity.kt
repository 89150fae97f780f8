package com.lanbenix.fluidwallpaper.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's screens below the billing ones (BaseBillingActivity, CustomActivity,
 * SlimeGalleryActivity); they need nothing beyond AppCompatActivity.
 */
abstract class BaseActivity : AppCompatActivity()
