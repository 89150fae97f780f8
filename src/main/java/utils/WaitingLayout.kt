package utils

import android.view.View
import androidx.core.view.doOnLayout

/** Runs [action] once the view has been laid out (at once when it already is). */
fun View.waitingLayout(action: () -> Unit) = doOnLayout { action() }
