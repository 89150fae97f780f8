package com.lanbenix.fluidwallpaper.engine

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The view's renderer (private in FluidView). */
fun FluidView.rendererOf(): FluidRenderer =
    FluidView::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(this) as FluidRenderer

/** Runs the main looper's posts, then waits until the GL thread has run everything queued so far. */
fun FluidView.drain() {
    shadowOf(Looper.getMainLooper()).idle()
    val done = CountDownLatch(1)
    queueEvent { done.countDown() }
    assertTrue(done.await(5, TimeUnit.SECONDS))
}

fun touch(action: Int, x: Float, y: Float): MotionEvent =
    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
