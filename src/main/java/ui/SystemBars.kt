package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentActivity
import com.lanbenix.languagepicker.dialog.LanguagePickerDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

private const val DARK_THRESHOLD = 0.5

// ============================================================================
// Public API
// ============================================================================

/**
 * Apply status/navigation bar style for a background of the given color.
 * Colors at or below the threshold get the dark bar style (light bar content).
 */
fun ComponentActivity.setSystemBarsColor(@ColorRes colorRes: Int) {
    val isLight = ContextCompat.getColor(this, colorRes).isLightColor()
    setSystemBarsStyle(isLight)
}

/**
 * Apply status/navigation bar style based on the theme's windowLightStatusBar attribute.
 */
fun ComponentActivity.toggleSystemBarsStyle() {
    setSystemBarsStyle(!isLightStatusBar())
}

/**
 * Start activity [A] as the root of a new, cleared task.
 */
inline fun <reified A : Activity> Context.restartApp() {
    val intent = Intent(this, A::class.java).apply {
        // CLEAR_TASK needs NEW_TASK; together they finish the existing task's activities and leave
        // A as its only root.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    startActivity(intent)
}

/**
 * Show the language picker and, once a language is picked, restart from activity [A].
 */
inline fun <reified A : Activity> FragmentActivity.showLanguagePicker() {
    // The app restarts only when a non-null language is delivered.
    LanguagePickerDialog.newInstance { language ->
        if (language != null) restartApp<A>()
    }.show(supportFragmentManager, LanguagePickerDialog.tag)
}

/**
 * Let the window lay out into display cutouts: on all edges from Android 11, on short edges on
 * Android 9 and 10.
 */
fun Window.applyShortEdgesCutout() {
    // layoutInDisplayCutoutMode exists only from Android 9 (P), so older versions leave the window
    // unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
    // The params are assigned back to the window; changing the object's fields alone does not
    // update the window.
    attributes = attributes.apply {
        layoutInDisplayCutoutMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        } else {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

// ============================================================================
// Helpers
// ============================================================================

val Activity.contentRoot: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

fun ComponentActivity.setSystemBarsStyle(isLightBackground: Boolean) {
    // Status and navigation bars get the same style, with transparent scrims.
    if (isLightBackground) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
    } else {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
    }
    // Set on every call, after the bar styles, so callers never set the cutout mode separately.
    window.applyShortEdgesCutout()
}

fun Activity.isLightStatusBar(): Boolean {
    val typedValue = TypedValue()
    val resolved = theme.resolveAttribute(android.R.attr.windowLightStatusBar, typedValue, true)
    if (resolved) {
        val isLight = typedValue.data == 0
        return isLight
    }
    // A theme without windowLightStatusBar counts as true, so toggleSystemBarsStyle then passes
    // false to setSystemBarsStyle.
    return true
}

private fun @receiver:ColorInt Int.isLightColor(): Boolean =
    ColorUtils.calculateLuminance(this) > DARK_THRESHOLD
