package com.lanbenix.billing.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.lanbenix.billing.ext.countDownTimer
import com.lanbenix.billing.ext.splitDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.Locale

/**
 * The discount dialog's countdown: days, hours, minutes and seconds, each in its own cell, with
 * separators between them.
 */
class CountdownTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val cells = List(4) { TextView(context).apply { gravity = Gravity.CENTER; minEms = 2 } }
    private val separators = List(3) { TextView(context).apply { text = ":" } }
    private var job: Job? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        cells.forEachIndexed { index, cell ->
            addView(cell)
            if (index < separators.size) addView(separators[index])
        }
    }

    fun setCellBackground(@DrawableRes resId: Int) {
        cells.forEach { it.setBackgroundResource(resId) }
    }

    fun setTextColors(@ColorInt digitColor: Int, @ColorInt separatorColor: Int) {
        cells.forEach { it.setTextColor(digitColor) }
        separators.forEach { it.setTextColor(separatorColor) }
    }

    /**
     * Shows [totalMillis] at once, then counts down once a second in [scope]; [onFinished] runs
     * when the time is up, [onTick] with the time left on each tick.
     */
    fun start(totalMillis: Long, scope: CoroutineScope, onFinished: () -> Unit, onTick: (Long) -> Unit) {
        job?.cancel()
        show(totalMillis)
        job = scope.countDownTimer(
            totalTimeMillis = totalMillis,
            onInterval = { left ->
                show(left)
                onTick(left)
            },
            onFinished = onFinished,
        )
    }

    private fun show(millis: Long) {
        val (days, hours, minutes, seconds) = splitDuration(millis)
        listOf(days, hours, minutes, seconds).forEachIndexed { index, value ->
            cells[index].text = String.format(Locale.US, "%02d", value)
        }
    }
}
