/*
 * Opens the privacy policy or the terms page with a view intent. If no app can handle the link, it
 * shows a short toast instead.
 */
package com.lanbenix.billing.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.lanbenix.billing.BillingResources

fun Context.openPrivacyPolicy() {
    try {
        val privacyPolicyIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://policies.example/privacy")
        )
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        // The catch turns that into a toast with the no-browser message and a printed stack trace.
        startActivity(privacyPolicyIntent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            this,
            getString(BillingResources.StringIds.noBrowserMessage),
            Toast.LENGTH_SHORT
        ).show()
        e.printStackTrace()
    }
}
fun Context.openTermsOfService() {
    try {
        val termsOfServiceIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://policies.example/terms")
        )
        // Uses the same toast fallback as openPrivacyPolicy when no app can open the link.
        startActivity(termsOfServiceIntent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            this,
            getString(BillingResources.StringIds.noBrowserMessage),
            Toast.LENGTH_SHORT
        ).show()
        e.printStackTrace()
    }
}
