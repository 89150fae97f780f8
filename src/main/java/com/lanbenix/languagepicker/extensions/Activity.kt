/*
 * Activity helpers for the language picker. One makes the system bars transparent and picks icon
 * contrast from the theme's windowLightStatusBar attribute. The other shows the language picker
 * dialog, which restarts a given activity in a fresh task once a language is chosen.
 */
package com.lanbenix.languagepicker.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import com.lanbenix.languagepicker.dialog.LanguagePickerDialog

/**
 * Applies consistent edge-to-edge configuration:
 * - makes status/navigation bars visually transparent
 * - adapts icon color based on theme brightness
 */
fun ComponentActivity.applyEdgeToEdgeStyle() {
    // When the theme does not ask for light status bars, the dark style is used so bar icons are
    // drawn light; otherwise auto lets the system choose icons from its night mode.
    val isLightStatusBar = isLightStatusBar()
    if (isLightStatusBar) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
    } else {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
    }
}

fun Activity.isLightStatusBar(): Boolean {
    // True when the theme does not set windowLightStatusBar or does not define it at all
    val typedValue = TypedValue()
    val theme = this.theme
    // resolveRefs is true, so a reference is followed to the final boolean; data 0 means false.
    return if (theme.resolveAttribute(android.R.attr.windowLightStatusBar, typedValue, true)) {
        typedValue.data == 0
    } else {
        true
    }
}

inline fun <reified A : Activity> FragmentActivity.showLanguagePickerDialog() {
    LanguagePickerDialog.newInstance { language ->
        if (language != null) {
            // Only a non-null selection restarts A; a null result leaves the current screen as it
            // is.
            launchClearTask<A>()
        }
    }.show(supportFragmentManager, LanguagePickerDialog.tag)
}

inline fun <reified A : Activity> Context.launchClearTask() {
    val intent =
        Intent(this, A::class.java).apply {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair finishes every
            // activity in the target task, so A becomes its root.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    startActivity(intent)
}
