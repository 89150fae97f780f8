package com.lanbenix.lededge.ui.viewmodel

import androidx.lifecycle.Observer

/**
 *  An [Observer] for [Event]s, simplifying the pattern of checking if the [Event]'s content has
 *  already been handled.
 *
 *  [onEventUnhandledContent] is *only* called if the [Event]'s contents has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    /**
     * The callback runs only when getContentIfNotHandled returns non-null; otherwise the event is
     * ignored.
     */
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
