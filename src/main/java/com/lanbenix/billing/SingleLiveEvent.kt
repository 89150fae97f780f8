/*
 * Makes sure each value set or posted reaches an observer at most once. `setValue` and `postValue`
 * raise a shared pending flag, and the wrapped observer atomically clears it before forwarding.
 * Null values raise the flag but are skipped, so the flag stays set until a non-null value
 * arrives.
 */
package com.lanbenix.billing

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T?>() {

    companion object {
        private const val TAG = "SingleLiveEvent"
    }

    /**
     * Shared by all wrapped observers, so for each value only the first observer to clear it is
     * notified.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // A pending non-null value is delivered once; null values are never delivered
        super.observe(owner) { t ->
            if (t != null && pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    override fun postValue(t: T?) {
        // Raised on the calling thread before the main-thread dispatch that `postValue` schedules.
        pending.set(true)
        super.postValue(t)
    }

    @MainThread
    fun setNullValue() {
        this.value = null
    }

    fun postNullValue() {
        this.postValue(null)
    }
}
