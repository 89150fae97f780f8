package com.lanbenix.billing.ext

import android.content.res.Resources
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Time left until targetMillis, clamped to 0 once that moment has passed.
 */
fun remainingMillis(targetMillis: Long): Long =
    (targetMillis - System.currentTimeMillis()).coerceAtLeast(0L)
/**
 * Runs a countdown timer in this scope that emits the remaining time at regular intervals.
 *
 * @param totalTimeMillis   total countdown duration in milliseconds
 * @param intervalMillis    tick emission interval in milliseconds
 * @param onInterval        called on the Main dispatcher with remaining time in ms
 * @param onFinished        called on the Main dispatcher when countdown completes
 * @param onPaused          polled on the Default dispatcher; return `true` to skip ticks
 * @return the [Job] backing the countdown, allowing external cancellation
 */
fun CoroutineScope.countDownTimer(
    totalTimeMillis: Long,
    intervalMillis: Long = 1000L,
    onInterval: (Long) -> Unit = {},
    onFinished: () -> Unit = {},
    onPaused: () -> Boolean = { false }
): Job = launch(Dispatchers.Default) {
    var remaining = totalTimeMillis
    while (isActive) {
        // A paused pass neither emits a tick nor reduces the remaining time.
        if (onPaused()) continue
        if (remaining > 0) {
            withContext(Dispatchers.Main) { onInterval(remaining) }
            delay(intervalMillis)
            // Decrements by a whole interval, so totals not divisible by it skip zero; e.g. 2500
            // with 1000 emits 2500, 1500, 500 and then finishes.
            remaining -= intervalMillis
        } else {
            withContext(Dispatchers.Main) {
                onFinished()
                // Cancelling here ends the loop, so onFinished runs only once.
                cancel("Task Completed")
            }
        }
    }
}
/**
 * Sub-second remainder is dropped; e.g. 90061000 ms gives (1, 1, 1, 1).
 */
fun splitDuration(milliseconds: Long): Quadruple<Long, Long, Long, Long> {
    val totalSeconds = milliseconds / 1000
    val days = totalSeconds / SECONDS_IN_DAY
    val hours = (totalSeconds % SECONDS_IN_DAY) / SECONDS_IN_HOUR
    val minutes = (totalSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE
    val seconds = totalSeconds % SECONDS_IN_MINUTE
    return Quadruple(days, hours, minutes, seconds)
}
private const val SECONDS_IN_DAY = 86_400L
private const val SECONDS_IN_HOUR = 3_600L
private const val SECONDS_IN_MINUTE = 60L
/**
 * Uses system display density and truncates, e.g. 3 dp at 2.75 gives 8.
 */
fun dpToPx(dp: Int): Int {
    val density = Resources.getSystem().displayMetrics.density
    return (dp * density).toInt()
}
/**
 * month is 1-based while Calendar.MONTH is 0-based; the result is 23:59:59.000 in the default time
 * zone.
 */
fun endOfDayMillis(year: Int, month: Int, day: Int): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month - 1)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}
/**
 * Same 1-based month as endOfDayMillis; the result is midnight in the default time zone.
 */
fun startOfDayMillis(year: Int, month: Int, day: Int): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month - 1)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}
