/*
 * Builds the coroutine scope a view model runs on, and defines the key CloseableStore files it
 * under. createViewModelScope uses Dispatchers.Main.immediate where available, else an empty
 * context. It adds a SupervisorJob so one failing child does not cancel the others.
 */
package app.viewmodel

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

const val JOB_KEY: String = "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY"

fun CoroutineScope.asCloseable(): CloseableCoroutineScope {
    return CloseableCoroutineScope(this)
}

fun createViewModelScope(): CloseableCoroutineScope {
    // Falls back to an empty context where no main dispatcher is available
    val dispatcher = try {
        Dispatchers.Main.immediate
    } catch (ignored: NotImplementedError) {
        EmptyCoroutineContext
    } catch (ignored: IllegalStateException) {
        EmptyCoroutineContext
    }
    return CloseableCoroutineScope(dispatcher + SupervisorJob())
}
