/*
 * Enabled from construction, this handler swallows every back press, doing nothing.
 */
package com.lanbenix.fluidwallpaper.ui.purchase

import androidx.activity.OnBackPressedCallback

class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // no back allowed
    }
}
