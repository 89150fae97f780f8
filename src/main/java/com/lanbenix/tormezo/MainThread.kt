package com.lanbenix.tormezo

import android.os.Handler
import android.os.Looper

internal object MainThread {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getMainHandler(): Handler = mainHandler

    /** Run [block] on the main thread immediately if already on it, otherwise post to the main looper. */
    fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs synchronously, ahead of anything already posted to the
        // looper.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            block.invoke()
        } else {
            mainHandler.post(Runnable { block.invoke() })
        }
    }
}
