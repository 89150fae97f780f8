/*
 * Resolves two attributes from the activity's theme and uses them to enable edge-to-edge drawing,
 * with both system bars tinted by the theme color. applyEdgeToEdgeStyle calls the other two
 * functions to choose between the two style variants.
 */
package com.lanbenix.billing.ext

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import com.lanbenix.billing.BillingResources

fun Activity.getThemeColor(): Int {
    val typedValue = android.util.TypedValue()
    val theme = this.theme
    val resolved =
        theme.resolveAttribute(BillingResources.Attrs.statusBarColor, typedValue, true)
    // With resolveRefs set to true, references are followed to their final value. If the theme
    // does not define the attribute, the result is 0.
    return if (resolved) typedValue.data else 0
}
fun Activity.isLightStatusBar(): Boolean {
    val typedValue = android.util.TypedValue()
    val theme = this.theme
    val resolved = theme.resolveAttribute(android.R.attr.windowLightStatusBar, typedValue, true)
    // True only when the attribute is defined and its resolved data is 0. An undefined attribute
    // gives false.
    return resolved && typedValue.data == 0
}
fun ComponentActivity.applyEdgeToEdgeStyle() {
    val statusBarColor = getThemeColor()
    // When isLightStatusBar is true, both bars use the dark style. Otherwise they use the light
    // style, with the color as both its light and dark scrim.
    if (isLightStatusBar()) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(statusBarColor),
            navigationBarStyle = SystemBarStyle.dark(statusBarColor)
        )
    } else {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(statusBarColor, statusBarColor),
            navigationBarStyle = SystemBarStyle.light(statusBarColor, statusBarColor)
        )
    }
}
