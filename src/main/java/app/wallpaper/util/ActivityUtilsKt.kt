/*
 * Activity and Context extensions for window setup, guarded in-app launches and toasts, with one
 * shared log tag. enterFullScreen changes the window layout flags and the insets controller in
 * place. launchIfDeclared checks that an explicit component resolves before handing it to a result
 * launcher.
 */
@file:JvmName("ActivityUtilsKt")

package app.wallpaper.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

const val TAG = "LedEdgeWallpaper"

fun Activity.enterFullScreen() {
    val window = this.window
    // Lets the decor draw edge to edge under the system bars instead of being inset by them.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Cutout mode exists only from API 28; SHORT_EDGES lets content extend into a notch on the
    // short screen edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
    window.decorView.let { view ->
        WindowCompat.getInsetsController(window, view).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars come back for a while after an edge swipe and then hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}

fun Activity.launchIfDeclared(className: String, launcher: ActivityResultLauncher<Intent>) {
    try {
        val intent = Intent().setComponent(ComponentName(packageName, className))
        // The intent names a class in this app's own package; if the package manager resolves
        // nothing, a warning is logged and nothing is launched.
        if (intent.resolveActivity(packageManager) == null) {
            Log.w(TAG, "Purchase activity not declared in $packageName: $className")
            return
        }
        launcher.launch(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context.showToastResource(
    @StringRes messageRes: Int,
    duration: Int = Toast.LENGTH_SHORT
) {
    Toast.makeText(this, messageRes, duration).show()
}

fun Context.showToast(
    message: String,
    duration: Int = Toast.LENGTH_SHORT
) {
    Toast.makeText(this, message, duration).show()
}
