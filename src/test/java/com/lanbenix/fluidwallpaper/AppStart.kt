package com.lanbenix.fluidwallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.service.wallpaper.WallpaperService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.lededge.DrawingSurfaceViewShadow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start: the host's part of starting the app as Android would. Robolectric creates the App
 * named in the manifest; this starts the launcher activity (or the activity or wallpaper service named by
 * -Dstart), lets its timers run, follows the screens the app opens by itself, prints what each shows and
 * saves a screenshot of the last one to target/start.png. -Dclicks="A,B" clicks, in turn, a view whose
 * text is A, then B, each once it is shown and the screen has settled. -Dstarts=2 starts the activity a second time
 * after the first run, on the same stored data (the process and its App stay).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DrawingSurfaceViewShadow::class]) // a SurfaceView has a surface, as on a device
class AppStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val clicks = System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    private val seconds = System.getProperty("seconds")?.toLongOrNull() ?: 20

    @Test
    fun start() {
        println("== application ${app.javaClass.name}")
        val named = System.getProperty("start").orEmpty()
        val target = if (named.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className else named
        val cls = Class.forName(target)
        if (WallpaperService::class.java.isAssignableFrom(cls)) runWallpaper(cls.asSubclass(WallpaperService::class.java))
        else repeat(System.getProperty("starts")?.toIntOrNull() ?: 1) { runActivities(Intent(app, cls).addCategory(Intent.CATEGORY_LAUNCHER)) }
    }

    private fun runActivities(first: Intent) {
        val stack = ArrayList<ActivityController<out Activity>>()
        var intent: Intent? = first
        var last: Activity? = null
        var quiet = 0
        repeat(seconds.toInt() * 2) {
            intent?.let { next ->
                stack.lastOrNull()?.pause()?.stop()
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                stack += Robolectric.buildActivity(cls, next).setup()
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            val top = stack.last().get()
            if (top !== last || intent != null) { show(top); last = top; quiet = 0 } else quiet++
            intent = shadowOf(app).nextStartedActivity ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            intent?.takeIf { it.component?.packageName != app.packageName }?.let {
                // An intent for the system or another app (chooser, share, store): shown, not followed.
                println("-- asks the system: ${it.action} ${it.dataString.orEmpty()} ${(it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }).orEmpty()}")
                intent = null
            }
            if (intent == null && top.isFinishing) {
                val result = shadowOf(top)
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                val caller = stack.lastOrNull() ?: return screenshot(top).also { println("== the app closed") }
                shadowOf(caller.get()).receiveResult(top.intent, result.resultCode, result.resultIntent)
                caller.start().resume()
                last = null
            } else if (intent == null && quiet >= 2 && clicks.isNotEmpty()) {
                texts(top.window.decorView).firstOrNull { it.second == clicks[0] }?.first?.let { view ->
                    println("-- click \"${clicks.removeAt(0)}\"")
                    (generateSequence(view) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } ?: view).performClick()
                    last = null
                }
            }
        }
        screenshot(stack.last().get())
        stack.asReversed().forEach { it.pause().stop().destroy() }
    }

    private fun runWallpaper(cls: Class<out WallpaperService>) {
        val service = Robolectric.setupService(cls)
        println("== service ${cls.name}")
        val engine = service.onCreateEngine()
        val holder = engine.surfaceHolder
        engine.attachAsIfByFramework(false)
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280)
        engine.onVisibilityChanged(true)
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        println("   engine ${engine.javaClass.name} ran ${seconds}s visible on a 720x1280 surface")
        engine.onVisibilityChanged(false)
        engine.onSurfaceDestroyed(holder)
        engine.onDestroy()
        service.onDestroy()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   ${it.second}") }
    }

    private fun texts(view: View): List<Pair<View, String>> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view to view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot of ${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
