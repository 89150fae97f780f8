package com.lanbenix.fluidwallpaper

import android.app.Activity
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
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
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AbsSeekBar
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * The README's start: the host's part of starting the app as Android would. Robolectric creates the App
 * named in the manifest; this creates the manifest's content providers, starts the launcher activity (or
 * the activity or wallpaper service named by -Dstart, with the string extras of -Dextras="KEY=VALUE,..."),
 * lets its timers run while the window is drawn, follows the screens the app opens by itself, prints what
 * each shows (with its dialogs, toasts and the full-screen ads shown) and saves a screenshot of the last one to
 * target/start.png. It plays the system's part where the app asks for it: the live wallpaper chooser,
 * asked for one of the app's services, sets it and runs its engine, shown on the home screen; a permission
 * is allowed. -Dclicks="A,B" performs, in turn, each once the screen has settled: a click on the view whose
 * text or description is A, or "@id" (the view with that resource id), "@id:N" (item N of that list or
 * group), "@id=N" sets that slider to N; "#back" presses back; "#home=S" leaves the app and comes back after
 * S seconds. -Dstarts=2 starts the activity a second time after the first run, on the same stored data
 * (the process and its App stay).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DrawingSurfaceViewShadow::class, AppStart.GLSurfaceViewShadow::class, AppStart.WallpaperSurfaceShadow::class]) // a SurfaceView has a surface, as on a device
class AppStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val clicks = System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    private val seconds = System.getProperty("seconds")?.toLongOrNull() ?: 20
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
    private var logged = 0
    private var homes = 0
    private var toasts = 0
    private var wallpaper: WallpaperService.Engine? = null // the live wallpaper the system runs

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

    /** A wallpaper engine's surface draws on [wallpaperFrame], as the home screen shows it. */
    @Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
    class WallpaperSurfaceShadow {
        @Implementation
        fun lockCanvas(): Canvas = Canvas(wallpaperFrame)
        @Implementation
        fun unlockCanvasAndPost(canvas: Canvas) {}
    }

    companion object {
        val wallpaperFrame: Bitmap by lazy { Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888) }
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
        // Native graphics fills its JNI class cache on first use; filled here on the main thread, it is not left to
        // whichever decoding thread comes first (which, at times, aborted the JVM).
        frame.copyPixelsToBuffer(ByteBuffer.allocate(frame.byteCount))
        val named = System.getProperty("start").orEmpty()
        val target = if (named.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className else named
        val cls = Class.forName(target)
        val extras = System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
        if (WallpaperService::class.java.isAssignableFrom(cls)) setWallpaper(cls.name).also { home(seconds.toInt()) }
        else repeat(System.getProperty("starts")?.toIntOrNull() ?: 1) {
            runActivities(Intent(app, cls).addCategory(Intent.CATEGORY_LAUNCHER).apply {
                extras.forEach { putExtra(it.substringBefore('=').trim(), it.substringAfter('=')) }
            })
        }
        wallpaper?.onDestroy()
    }

    private fun runActivities(first: Intent) {
        var intent: Intent? = first
        var last: Activity? = null
        var quiet = 0
        repeat(seconds.toInt() * 2) {
            intent?.let { next ->
                // The screen below stops; one that finished as it opened the next one goes, as on a device.
                stack.lastOrNull()?.pause()?.stop()?.takeIf { it.get().isFinishing }?.let { stack.remove(it.destroy()) }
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
            if (ShadowToast.shownToastCount() > toasts) println("-- toast: ${ShadowToast.getTextOfLatestToast()}").also { toasts = ShadowToast.shownToastCount() }
            if (top !== last || intent != null) { show(top); last = top; quiet = 0 } else quiet++
            intent = shadowOf(app).nextStartedActivity ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            intent?.takeIf { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }?.let {
                // The system's permission dialog, where the user allows.
                val r = shadowOf(top).lastRequestedPermission
                shadowOf(app).grantPermissions(*r.requestedPermissions)
                top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
                println("-- the system asks for ${r.requestedPermissions.joinToString()}: allowed")
                intent = null
            }
            intent?.takeIf { it.component?.packageName != app.packageName }?.let {
                // An intent for the system or another app (chooser, share, store): shown, not followed.
                println("-- asks the system: ${it.action} ${it.dataString.orEmpty()} ${(it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }).orEmpty()}")
                @Suppress("DEPRECATION")
                (it.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT) as? ComponentName)?.takeIf { c -> c.packageName == app.packageName }?.let { c ->
                    // The system's chooser previews it over the app, and the user sets it.
                    away {
                        setWallpaper(c.className)
                        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
                        shadowOf(top).receiveResult(it, Activity.RESULT_OK, null)
                    }
                    wallpaper?.onVisibilityChanged(false)
                    println("-- the system's chooser sets the live wallpaper ${c.className}")
                    last = null
                }
                intent = null
            }
            if (intent == null && top.isFinishing) {
                val result = shadowOf(top)
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                val caller = stack.lastOrNull() ?: return screenshot(top).also { println("== the app closed"); home(1) }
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
                    click.startsWith("#home=") -> away { home(click.substringAfter('=').toInt()) }
                    click.startsWith("@") && '=' in click -> (find(windows(top).asReversed(), click) as? AbsSeekBar)?.let { slide(it, click.substringAfter('=').toInt()) } ?: return@repeat
                    else -> find(windows(top).asReversed(), click)?.let { view ->
                        (all(view).firstOrNull { it.hasOnClickListeners() }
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

    /** The app's screen stops while another is in front (the home screen, the system's), then comes back. */
    private fun away(meanwhile: () -> Unit) {
        stack.last().pause().saveInstanceState(android.os.Bundle()).stop()
        meanwhile()
        stack.last().restart().resume()
    }

    /**
     * The view a click names, among the shown windows (the topmost first): one off screen is scrolled
     * into view first, and a list scrolls to the item asked for.
     */
    private fun find(windows: List<View>, click: String): View? {
        val shown = windows.flatMap { all(it) }
        val id = app.resources.getIdentifier(click.substring(1).substringBefore(':').substringBefore('='), "id", app.packageName)
        val view = if (click.startsWith("@")) shown.firstOrNull { it.id == id }
        else shown.filter { (it is TextView && it.text.toString() == click) || it.contentDescription?.toString() == click }.let { all -> all.firstOrNull { it.onScreen() } ?: all.firstOrNull() }
        if (view == null || !view.onScreen()) return null.also { view?.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true) }
        val item = click.substringAfter(':', "").toIntOrNull() ?: return view
        if (view is RecyclerView) return view.findViewHolderForAdapterPosition(item)?.itemView ?: null.also { view.scrollToPosition(item) }
        return all(view).drop(1).filter { it.hasOnClickListeners() }.getOrNull(item)
    }

    /** A tap on the slider where its value is [value], as a finger sets it. */
    private fun slide(bar: AbsSeekBar, value: Int) {
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (value - bar.min) / (bar.max - bar.min).toFloat()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, bar.height / 2f, 0)) }
    }

    /** The shown windows of the top activity: its own and, above it, its dialogs and popups. */
    private fun windows(top: Activity): List<View> =
        listOf(top.window.decorView) + WindowManagerGlobal.getInstance().windowViews.filter { w -> w.isShown && stack.none { it.get().window.decorView === w } && w !== top.window.decorView }

    private fun all(view: View): List<View> =
        if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }).orEmpty()

    private fun View.onScreen() = getGlobalVisibleRect(Rect())

    /** The system runs this live wallpaper service's engine on a 720x1280 surface, in place of the one before. */
    private fun setWallpaper(name: String) {
        wallpaper?.onDestroy()
        val service = app.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.packageName), PackageManager.GET_META_DATA)
            .first { it.serviceInfo.name == name }
        ActiveWallpaper.info = WallpaperInfo(app, service)
        wallpaper = Robolectric.setupService(Class.forName(name).asSubclass(WallpaperService::class.java)).onCreateEngine().apply {
            attachAsIfByFramework(false)
            onCreate(surfaceHolder)
            onSurfaceCreated(surfaceHolder)
            onSurfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, 720, 1280)
            onVisibilityChanged(true)
        }
    }

    /** The home screen for S seconds (the app's clock, currentTimeMillis, is the real one): the live wallpaper shows. */
    private fun home(seconds: Int) {
        wallpaper?.onVisibilityChanged(true)
        repeat(seconds * 10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        val engine = wallpaper ?: return
        engine.onVisibilityChanged(false)
        val file = File("target/wallpaper-${++homes}.png").apply { outputStream().use { wallpaperFrame.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        println("== home screen: the live wallpaper ${engine.javaClass.name} ran ${seconds}s; its last frame: ${file.absolutePath}")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.name}")
        windows(activity).forEach { w -> all(w).filter { it is TextView && it.text.isNotBlank() && it.onScreen() }.forEach { println("   ${(it as TextView).text}") } }
    }

    private fun screenshot(activity: Activity) {
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        windows(activity).forEach { w -> Canvas(bitmap).also { c -> w.getLocationOnScreen(IntArray(2).also { c.translate(it[0].toFloat(), it[1].toFloat()) }) }.let { w.draw(it) } }
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot of ${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
