package com.lanbenix.billing.billing

import ua.g_2

/**
 * A single shared instance serves every error subscription, since it holds no state.
 */
object ErrorLogger : g_2<Throwable> {
    fun logError(it: Throwable) {
        // The message is read but not reported anywhere
        it.message
    }

    override fun accept(it: Throwable) {
        logError(it)
    }
}
