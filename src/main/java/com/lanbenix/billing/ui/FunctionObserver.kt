/*
 * Wraps a Kotlin lambda as a LiveData Observer and passes each onChanged value to it; equality and
 * hash code come from the wrapped function, so two wrappers around the same lambda instance
 * compare equal.
 */
package com.lanbenix.billing.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter can match, not only a FunctionObserver; only
        // the function delegates are compared.
        if (other !is Observer<*> || other !is FunctionAdapter) return false

        return this.getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
