package utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object DisplayUtils {
    /** Lifts the view above the keyboard: its bottom padding follows the IME inset. */
    fun applyImeInsets(view: View) {
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom + insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            insets
        }
    }
}
