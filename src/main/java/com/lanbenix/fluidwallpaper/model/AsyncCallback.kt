/*
 * Two no-argument hooks; neither passes a value or a cause.
 */
package com.lanbenix.fluidwallpaper.model

interface AsyncCallback {
    fun onSuccess()
    fun onError()
}
