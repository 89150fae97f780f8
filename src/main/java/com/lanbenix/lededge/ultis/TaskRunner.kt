package com.lanbenix.lededge.ultis

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** One background thread for loading shapes, and the way back to the main thread. */
object TaskRunner {
    private val background = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun runInBackground(block: () -> Unit) {
        background.execute { block() }
    }

    fun runOnMainThread(block: Runnable) {
        main.post(block)
    }
}
