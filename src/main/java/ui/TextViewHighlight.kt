package ui

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanbenix.fluidwallpaper.R

/**
 * Colors [appName] in two parts, split where its last space-separated word starts:
 * - the text before the last word is colored with [R.color.app_name_start]
 * - the last word uses the current theme's colorPrimary
 *
 * @param appName Full app name
 */
fun TextView.highlightAppName(appName: String) {
    val parts = appName.split(" ")
    if (parts.isEmpty()) return

    val spannable = SpannableString(appName)

    // Resolve theme primary color
    val typedValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)
    // With resolveRefs true, a color resource reference is followed, so data holds the color
    // itself.
    val primaryColor = typedValue.data

    // Color the text before the last word, then the last word
    spannable.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_name_start)), 0, appName.lastIndexOf(parts.last()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    // The last word starts at lastIndexOf(parts.last()); for "Photo Editor Pro" that is 13, so
    // 0–13 gets the first color and 13–16 the primary.
    spannable.setSpan(
        ForegroundColorSpan(primaryColor), appName.lastIndexOf(parts.last()), appName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )

    text = spannable
}
