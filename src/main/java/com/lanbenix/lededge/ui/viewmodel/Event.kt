package com.lanbenix.lededge.ui.viewmodel

/** A value delivered once through LiveData: the first reader takes it, later readers get null. */
open class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
