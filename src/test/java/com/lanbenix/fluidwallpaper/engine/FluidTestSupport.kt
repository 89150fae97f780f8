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

/**
 * Gives an engine made by onCreateEngine the wrapper the framework's attach would give it (no
 * connection), so that isPreview answers [preview].
 */
fun android.service.wallpaper.WallpaperService.Engine.attachAsIfByFramework(preview: Boolean) {
    val field = android.service.wallpaper.WallpaperService.Engine::class.java.getDeclaredField("mIWallpaperEngine")
    field.isAccessible = true
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, field.type)
    field.type.getDeclaredField("mIsPreview").apply { isAccessible = true }.setBoolean(wrapper, preview)
    field.set(this, wrapper)
}
