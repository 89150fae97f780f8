package com.lanbenix.fluidwallpaper

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.lededge.DrawingSurfaceViewShadow
import com.lanbenix.lededge.networkUp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start: the host's part of starting the app as Android would. Robolectric creates the App
 * named in the manifest; this creates the manifest's content providers, starts the launcher activity (or
 * the activity or wallpaper service named by -Dstart, with the string extras of -Dextras="KEY=VALUE,..."),
 * lets its timers run while the window is drawn, follows the screens the app opens by itself, prints what
 * each shows (with its dialogs and the full-screen ads shown) and saves a screenshot of the last one to
 * target/start.png. -Dclicks="A,B" performs, in turn, each once the screen has settled: a click on the view
 * whose text or description is A, or "@id" (the view with that resource id), "@id:N" (item N of that list);
 * "#back" presses back; "#home=S" leaves the app and comes back after S seconds. -Dstarts=2 starts the
 * activity a second time after the first run, on the same stored data (the process and its App stay).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DrawingSurfaceViewShadow::class, AppStart.GLSurfaceViewShadow::class]) // a SurfaceView has a surface, as on a device
class AppStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val clicks = System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    private val seconds = System.getProperty("seconds")?.toLongOrNull() ?: 20
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
    private var logged = 0

    /** A GLSurfaceView keeps Robolectric's GL behaviour (no surface, its GL thread not paused) beside the SurfaceView's. */
    @Implements(GLSurfaceView::class)
    class GLSurfaceViewShadow : DrawingSurfaceViewShadow() {
        @Implementation
        override fun getHolder(): SurfaceHolder = fakeSurfaceHolder
        @Implementation
        fun onPause() {}
        @Implementation
        fun onResume() {}
    }

    @Test
    fun start() {
        println("== application ${app.javaClass.name}")
        // As on a device: the default process is named after the package, and the manifest's providers
        // (androidx.startup: the process lifecycle, WorkManager) are created before the first activity.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        val named = System.getProperty("start").orEmpty()
        val target = if (named.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className else named
        val cls = Class.forName(target)
        val extras = System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
        if (WallpaperService::class.java.isAssignableFrom(cls)) runWallpaper(cls.asSubclass(WallpaperService::class.java))
        else repeat(System.getProperty("starts")?.toIntOrNull() ?: 1) {
            runActivities(Intent(app, cls).addCategory(Intent.CATEGORY_LAUNCHER).apply {
                extras.forEach { putExtra(it.substringBefore('=').trim(), it.substringAfter('=')) }
            })
        }
    }

    private fun runActivities(first: Intent) {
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
            val top = stack.last().get()
            repeat(5) { // a frame drawn after each short step, as the display would
                networkUp() // the network's callbacks are told that it is up, as a device does
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                windows(top).forEach { it.draw(Canvas(frame)) }
            }
            ShadowLog.getLogsForTag("Ads").drop(logged).forEach { println("-- ${it.msg}"); logged++ }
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
                caller.restart().resume()
                last = null
            } else if (intent == null && quiet >= 2 && clicks.isNotEmpty()) {
                val click = clicks[0]
                when {
                    click == "#back" -> windows(top).last().let { w ->
                        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                    }
                    click.startsWith("#home=") -> {
                        stack.last().pause().saveInstanceState(android.os.Bundle()).stop()
                        repeat(click.substringAfter('=').toInt() * 10) { // the app's clock (currentTimeMillis) is the real one
                            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                            Thread.sleep(100)
                        }
                        stack.last().restart().resume()
                    }
                    else -> find(windows(top).asReversed(), click)?.let { view ->
                        (view.takeIf { it.hasOnClickListeners() } ?: all(view).firstOrNull { it.hasOnClickListeners() }
                            ?: generateSequence(view) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } ?: view).performClick()
                    } ?: return@repeat
                }
                println("-- ${if (click.startsWith("#")) click.substring(1) else "click \"$click\""}")
                clicks.removeAt(0)
                last = null
            }
        }
        screenshot(stack.last().get())
        stack.asReversed().forEach { it.pause().stop().destroy() }
        stack.clear()
    }

    /** The view a click names, among the shown windows (the topmost first); a list scrolls to the item asked for. */
    private fun find(windows: List<View>, click: String): View? {
        if (!click.startsWith("@")) return windows.flatMap { all(it) }.firstOrNull {
            (it is TextView && it.text.toString() == click) || it.contentDescription?.toString() == click
        }
        val id = app.resources.getIdentifier(click.substring(1).substringBefore(':'), "id", app.packageName)
        val view = windows.flatMap { all(it) }.firstOrNull { it.id == id } ?: return null
        val item = click.substringAfter(':', "").toIntOrNull() ?: return view
        if (view is RecyclerView) return view.findViewHolderForAdapterPosition(item)?.itemView ?: null.also { view.scrollToPosition(item) }
        return (view as ViewGroup).getChildAt(item)
    }

    /** The shown windows of the top activity: its own and, above it, its dialogs and popups. */
    private fun windows(top: Activity): List<View> =
        listOf(top.window.decorView) + WindowManagerGlobal.getInstance().windowViews.filter { w -> w.isShown && stack.none { it.get().window.decorView === w } && w !== top.window.decorView }

    private fun all(view: View): List<View> =
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }).orEmpty()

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
        windows(activity).forEach { w -> all(w).filter { it is TextView && it.text.isNotBlank() }.forEach { println("   ${(it as TextView).text}") } }
    }

    private fun screenshot(activity: Activity) {
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        windows(activity).forEach { w -> Canvas(bitmap).also { c -> w.getLocationOnScreen(IntArray(2).also { c.translate(it[0].toFloat(), it[1].toFloat()) }) }.let { w.draw(it) } }
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot of ${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
