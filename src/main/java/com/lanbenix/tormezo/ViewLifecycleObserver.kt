/*
 * Forwards the lifecycle owner's resume events for a view to the onResume lambda.
 */
package com.lanbenix.tormezo

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

internal class ViewLifecycleObserver(
    private val view: View,
    private val onResume: () -> Unit,
) : DefaultLifecycleObserver {

    private var lifecycleOwner: LifecycleOwner? = null

    fun attachToLifecycle() {
        // The guard keeps the observer from being added twice. If no owner is found,
        // lifecycleOwner stays null, so a later call tries again.
        if (lifecycleOwner != null) return
        val owner = view.findViewTreeLifecycleOwner()
        owner?.lifecycle?.addObserver(this)
        lifecycleOwner = owner
    }

    fun detachFromLifecycle() {
        // Clearing the reference allows attachToLifecycle to work again after detaching.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }

    override fun onResume(owner: LifecycleOwner) {
        onResume.invoke()
    }

    override fun onPause(owner: LifecycleOwner) = super.onPause(owner)

    override fun onDestroy(owner: LifecycleOwner) = super.onDestroy(owner)

    override fun onCreate(owner: LifecycleOwner) = super.onCreate(owner)

    override fun onStart(owner: LifecycleOwner) = super.onStart(owner)

    override fun onStop(owner: LifecycleOwner) = super.onStop(owner)
}
