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
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.ImageReader
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.SystemClock
import android.provider.MediaStore
import android.service.wallpaper.WallpaperService
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AbsSeekBar
import android.widget.EditText
import android.widget.TextView
import com.android.internal.view.BaseSurfaceHolder
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.lededge.networkUp
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * The README's start: the host's part of starting the app as Android would. Robolectric creates the App
 * named in the manifest; this creates the manifest's content providers, starts the launcher activity (or
 * the activity or wallpaper service named by -Dstart, with the string extras of -Dextras="KEY=VALUE,..."),
 * lets its timers run while the window is drawn, follows the screens the app opens by itself, prints what
 * each shows (with its dialogs, toasts and the full-screen ads shown) and saves a screenshot of the last one to
 * target/start.png. It plays the device's part: laid-out SurfaceViews get their surfaces, GL threads run their
 * renderers (EGL answers; nothing is drawn), the accelerometer reports the tilt last given, the media player
 * plays any readable local file. It plays the system's part where the app asks for it: the live wallpaper
 * chooser, asked for one of the app's services, previews it, sets it and runs its engine, shown on the home
 * screen; a permission is allowed; the photo picker gives the file of -Dpick, or nothing. -Dclicks="A,B"
 * performs, in turn, each once the screen has settled: a click on the view whose text or description is A,
 * or "@id" (the view with that resource id), "@id:N" (item N of that list or group), "@id=N" sets that slider
 * to N, "@id=TEXT" types TEXT into that field; "#back" presses back; "#home=S" leaves the app and comes back
 * after S seconds; "#wait=S" waits S seconds; "#tap=X,Y" and "#drag=X1,Y1,X2,Y2" touch the screen (in
 * screenshot pixels); "#tilt=X,Y,Z" holds the device so that the accelerometer reads X,Y,Z. -Dstarts=2 starts
 * the activity a second time after the first run, on the same stored data (the process and its App stay).
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.google.android.gles_jni."], shadows = [AppStart.SurfaceShadow::class, AppStart.GLSurfaceViewShadow::class, DeviceGpu.Egl::class, DeviceGpu.Gles::class, AppStart.WallpaperSurfaceShadow::class])
class AppStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val clicks = System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() } // a number goes with the # action before it
        .fold(mutableListOf<String>()) { l, c -> l.apply { if (c.toFloatOrNull() != null && lastOrNull()?.startsWith("#") == true) add(removeAt(size - 1) + "," + c) else add(c) } }
    private val seconds = System.getProperty("seconds")?.toLongOrNull() ?: 20
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
    private var logged = 0
    private var homes = 0
    private var toasts = 0
    private var wallpaper: WallpaperService.Engine? = null // the live wallpaper the system runs
    private val surfaces = HashMap<SurfaceView, Rect>() // the SurfaceViews that have a surface, with its size
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private var tilt: FloatArray? = null // what the accelerometer reads, once the device is held

    /** The device's EGL (javax.microedition.khronos.egl) loads with the framework in the sandbox, so that its driver answers ([DeviceGpu]). */
    class Runner(test: Class<*>) : RobolectricTestRunner(test) {
        override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration = InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).run {
            object : InstrumentationConfiguration(classNameTranslations, interceptedMethods, instrumentedPackages + EGL, instrumentedClasses, classesToNotAcquire,
                packagesToNotAcquire, classesToNotInstrument, packagesToNotInstrument, classesToNotInstrumentRegex) {
                override fun shouldAcquire(name: String) = name.startsWith(EGL) || super.shouldAcquire(name)
            }
        }
    }

    /** A SurfaceView's surface, as on a device: what the app draws on it goes to [bitmap], shown under its window. */
    @Implements(SurfaceView::class)
    open class SurfaceShadow : ShadowSurfaceView() {
        var bitmap: Bitmap? = null
        private val surfaceHolder = object : ShadowSurfaceView.FakeSurfaceHolder() {
            private val buffers by lazy { ImageReader.newInstance(720, 1280, PixelFormat.RGBA_8888, 2) } // a valid surface
            override fun getSurface() = buffers.surface
            override fun lockCanvas() = bitmap?.let { Canvas(it) }
            override fun lockCanvas(dirty: Rect?) = lockCanvas()
            override fun unlockCanvasAndPost(canvas: Canvas) {}
            override fun getSurfaceFrame() = Rect(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)
        }

        @Implementation
        override fun getHolder(): SurfaceHolder = surfaceHolder
    }

    /** A GLSurfaceView's GL thread runs as on a device (it pauses and resumes with the view) on that surface. */
    @Implements(GLSurfaceView::class)
    class GLSurfaceViewShadow : SurfaceShadow()

    /** A wallpaper engine's surface draws on [wallpaperFrame], as the home screen shows it. */
    @Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
    class WallpaperSurfaceShadow {
        @Implementation
        fun lockCanvas(): Canvas = Canvas(wallpaperFrame)
        @Implementation
        fun unlockCanvasAndPost(canvas: Canvas) {}
    }

    companion object {
        const val EGL = "javax.microedition.khronos.egl."
        private val pickers = setOf(MediaStore.ACTION_PICK_IMAGES, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK) // the photo picker's intents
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
        // The phone's accelerometer, and its media player, which plays any readable local file (a 10 s video).
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            ShadowMediaPlayer.MediaInfo(10_000, 0).takeIf { File(Uri.parse(path).path ?: path).canRead() }
        }
        val named = System.getProperty("start").orEmpty()
        val target = if (named.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className else named
        val cls = Class.forName(target)
        val extras = System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
        if (WallpaperService::class.java.isAssignableFrom(cls)) {
            setWallpaper(cls.name, false)
            // The user's actions on the home screen: touches go to the engine.
            clicks.forEach { action -> device(action) { e -> wallpaper?.onTouchEvent(e) }.also { println("-- ${action.substring(1)}") } }
            home(seconds.toInt())
        } else repeat(System.getProperty("starts")?.toIntOrNull() ?: 1) {
            runActivities(Intent(app, cls).addCategory(Intent.CATEGORY_LAUNCHER).apply {
                extras.forEach { putExtra(it.substringBefore('=').trim(), it.substringAfter('=')) }
            })
        }
        wallpaper?.let { destroy(it) }
    }

    private fun runActivities(first: Intent) {
        var intent: Intent? = first
        var last: Activity? = null
        var quiet = 0
        repeat(seconds.toInt() * 2) {
            intent?.let { next ->
                // The screen below stops; one that finished as it opened the next one goes, as on a device.
                stack.lastOrNull()?.let { stop(it) }?.takeIf { it.get().isFinishing }?.let { stack.remove(it.destroy()) }
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                stack += Robolectric.buildActivity(cls, next).setup()
            }
            val top = stack.last().get()
            repeat(5) { // a frame drawn after each short step, as the display would
                networkUp() // the network's callbacks are told that it is up, as a device does
                sense()
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                windows(top).forEach { it.draw(Canvas(frame)) }
                surfaces(windows(top).flatMap { all(it) })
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
                        setWallpaper(c.className, true)
                        shadowOf(top).receiveResult(it, Activity.RESULT_OK, null)
                    }
                    wallpaper?.visible(false)
                    println("-- the system's chooser sets the live wallpaper ${c.className}")
                    last = null
                }
                @Suppress("DEPRECATION")
                (if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT) else it)?.takeIf { p -> p.action in pickers }?.let { _ ->
                    // The system's photo picker, where the user picks the file of -Dpick, or backs out.
                    val file = System.getProperty("pick")?.let { f -> File(f) }
                    val uri = file?.let { f -> Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/${f.name.hashCode().toUInt()}") }
                    uri?.let { u -> shadowOf(app.contentResolver).registerInputStreamSupplier(u) { file.inputStream() } }
                    away { shadowOf(top).receiveResult(it, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, uri?.let { u -> Intent().setData(u) }) }
                    println("-- the system's photo picker gives ${uri?.let { u -> "$file as $u" } ?: "nothing: the user backs out"}")
                    last = null
                }
                intent = null
            }
            if (intent == null && top.isFinishing) {
                val result = shadowOf(top)
                stop(stack.removeAt(stack.size - 1)).destroy()
                val caller = stack.lastOrNull() ?: return screenshot(top).also { println("== the app closed"); home(1) }
                shadowOf(caller.get()).receiveResult(top.intent, result.resultCode, result.resultIntent)
                caller.restart().resume()
                last = null
            } else if (intent == null && quiet >= 2 && clicks.isNotEmpty()) {
                val click = clicks[0]
                if (!act(click, top)) return@repeat
                println("-- ${if (click.startsWith("#")) click.substring(1) else "click \"$click\""}")
                clicks.removeAt(0)
                last = null
            }
        }
        screenshot(stack.last().get())
        stack.asReversed().forEach { stop(it).destroy() }
        stack.clear()
    }

    /** Performs the user's [action] on the top screen; false while it can't be yet. */
    private fun act(action: String, top: Activity): Boolean {
        val window = windows(top).last()
        when {
            action == "#back" -> {
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            action.startsWith("#home=") -> away { home(action.substringAfter('=').toInt()) }
            action.startsWith("#") -> return device(action) { e ->
                // A finger on the screen: the top window gets it in its own coordinates.
                IntArray(2).also { window.getLocationOnScreen(it) }.let { e.offsetLocation(-it[0].toFloat(), -it[1].toFloat()) }
                window.dispatchTouchEvent(e)
            }
            action.startsWith("@") && '=' in action -> {
                val view = find(windows(top).asReversed(), action) ?: return false
                val value = action.substringAfter('=')
                if (view is EditText) view.apply { requestFocus() }.setText(value) else slide(view, value.toInt())
            }
            else -> find(windows(top).asReversed(), action)?.let { view ->
                (all(view).firstOrNull { it.hasOnClickListeners() }
                    ?: generateSequence(view) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } ?: view).performClick()
            } ?: return false
        }
        return true
    }

    /** The device's and the user's actions that need no view: a tilt, a wait, a tap or a drag given to [touch]. */
    private fun device(action: String, touch: (MotionEvent) -> Unit): Boolean {
        val n = action.substringAfter('=').split(',').mapNotNull { it.trim().toFloatOrNull() }
        when (action.substringBefore('=')) {
            "#tilt" -> tilt = n.toFloatArray()
            "#wait" -> repeat((n[0] * 10).toInt()) { tick(100) }
            "#tap", "#drag" -> {
                // Down at the first point, moves to the last over a few frames, up.
                val down = SystemClock.uptimeMillis()
                val moves = if (n.size > 2) 10 else 0
                for (i in 0..moves + 1) {
                    val f = minOf(i, moves) / maxOf(moves, 1).toFloat()
                    val type = if (i == 0) MotionEvent.ACTION_DOWN else if (i > moves) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                    touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), type, n[0] + (n.getOrElse(2) { n[0] } - n[0]) * f, n[1] + (n.getOrElse(3) { n[1] } - n[1]) * f, 0))
                    tick(16)
                }
            }
            else -> return false
        }
        return true
    }

    /** Time passes on the device, in real time too: the accelerometer reports, the main looper's timers run. */
    private fun tick(ms: Long) {
        sense()
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        Thread.sleep(ms)
    }

    /** The accelerometer reports the tilt the device is held at. */
    private fun sense() = tilt?.let {
        shadowOf(app.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(it.copyOf()).setTimestamp(System.nanoTime()).build(), accelerometer)
    }

    /** The app's screen stops while another is in front (the home screen, the system's), then comes back. */
    private fun away(meanwhile: () -> Unit) {
        stack.last().pause().also { surfaces(emptyList()) }.saveInstanceState(android.os.Bundle()).stop()
        meanwhile()
        stack.last().restart().resume()
    }

    /** A screen stops: its window is hidden, so its SurfaceViews lose their surfaces. */
    private fun stop(screen: ActivityController<out Activity>) = screen.pause().also { surfaces(emptyList()) }.stop()

    /** The laid-out SurfaceViews among [shown] get their surface (created, then sized) and the others lose theirs, as on a device. */
    private fun surfaces(shown: List<View>) {
        val now = shown.filterIsInstance<SurfaceView>().filter { it.width > 0 && it.height > 0 }
        (surfaces.keys - now.toSet()).forEach { v ->
            surfaces.remove(v)
            (v.holder as ShadowSurfaceView.FakeSurfaceHolder).callbacks.toList().forEach { it.surfaceDestroyed(v.holder) }
        }
        now.forEach { v ->
            val callbacks = (v.holder as ShadowSurfaceView.FakeSurfaceHolder).callbacks.toList()
            val size = Rect(0, 0, v.width, v.height)
            if (v !in surfaces) callbacks.forEach { it.surfaceCreated(v.holder) }.also { SurfaceView::class.java.getDeclaredField("mDrawFinished").apply { isAccessible = true }.setBoolean(v, true) }
            if (surfaces.put(v, size) != size) {
                Shadow.extract<SurfaceShadow>(v).bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) } // black until the app draws
                callbacks.forEach { it.surfaceChanged(v.holder, PixelFormat.RGBA_8888, v.width, v.height) }
            }
        }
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

    /** A tap on the slider (a SeekBar, or the app's own with a max) where its value is [value], as a finger sets it. */
    private fun slide(bar: View, value: Int) {
        val min = (bar as? AbsSeekBar)?.min ?: 0
        val max = (bar as? AbsSeekBar)?.max ?: bar.javaClass.getDeclaredField("max").apply { isAccessible = true }.getInt(bar)
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (value - min + 0.25f) / (max - min).toFloat()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, bar.height / 2f, 0)) }
    }

    /** The shown windows of the top activity: its own and, above it, its dialogs and popups. */
    private fun windows(top: Activity): List<View> =
        listOf(top.window.decorView) + WindowManagerGlobal.getInstance().windowViews.filter { w -> w.isShown && stack.none { it.get().window.decorView === w } && w !== top.window.decorView }

    private fun all(view: View): List<View> =
        if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }).orEmpty()

    private fun View.onScreen() = getGlobalVisibleRect(Rect())

    /**
     * The system runs this live wallpaper service's engine on a 720x1280 surface, in place of the one before;
     * from the [chooser], the service first runs a preview engine for 2 s, which the user then sets.
     */
    private fun setWallpaper(name: String, chooser: Boolean) {
        val service = Robolectric.setupService(Class.forName(name).asSubclass(WallpaperService::class.java))
        val preview = if (chooser) engine(service, true).also { repeat(20) { tick(100) } } else null
        wallpaper?.let { destroy(it) }
        ActiveWallpaper.info = WallpaperInfo(app, app.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.packageName), PackageManager.GET_META_DATA)
            .first { it.serviceInfo.name == name })
        wallpaper = engine(service, false)
        preview?.let { destroy(it) }
    }

    /** An engine of [service], attached as the system does: created, given its surface (its holder's callbacks too), shown. */
    private fun engine(service: WallpaperService, preview: Boolean) = service.onCreateEngine().apply {
        attachAsIfByFramework(preview)
        onCreate(surfaceHolder)
        onSurfaceCreated(surfaceHolder)
        callbacks().forEach { it.surfaceCreated(surfaceHolder) }
        onSurfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, 720, 1280)
        callbacks().forEach { it.surfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, 720, 1280) }
        visible(true)
    }

    /** The engine is shown or hidden (isVisible answers it). */
    private fun WallpaperService.Engine.visible(shown: Boolean) {
        WallpaperService.Engine::class.java.getDeclaredField("mReportedVisible").apply { isAccessible = true }.setBoolean(this, shown)
        onVisibilityChanged(shown)
    }

    /** The callbacks on an engine's surface holder, as the framework takes them each time. */
    private fun WallpaperService.Engine.callbacks() = (surfaceHolder as BaseSurfaceHolder).run { ungetCallbacks(); callbacks.orEmpty() }

    /** An engine detached as the system does: hidden, its surface destroyed, then itself. */
    private fun destroy(engine: WallpaperService.Engine) = engine.apply {
        visible(false)
        callbacks().forEach { it.surfaceDestroyed(surfaceHolder) }
        onSurfaceDestroyed(surfaceHolder)
        onDestroy()
    }

    /** The home screen for S seconds (the app's clock, currentTimeMillis, is the real one): the live wallpaper shows. */
    private fun home(seconds: Int) {
        wallpaper?.visible(true)
        repeat(seconds * 10) { tick(100) }
        val engine = wallpaper ?: return
        engine.visible(false)
        val file = File("target/wallpaper-${++homes}.png").apply { outputStream().use { wallpaperFrame.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        println("== home screen: the live wallpaper ${engine.javaClass.name} ran ${seconds}s; its last frame: ${file.absolutePath}")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.name}")
        windows(activity).forEach { w -> all(w).filter { it is TextView && it.text.isNotBlank() && it.onScreen() }.forEach { println("   ${(it as TextView).text}") } }
    }

    /** The screen as shown: each surface, then the windows over it (a SurfaceView's own area lets its surface through). */
    private fun screenshot(activity: Activity) {
        val windows = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        windows(activity).forEach { w -> Canvas(windows).also { c -> w.getLocationOnScreen(IntArray(2).also { c.translate(it[0].toFloat(), it[1].toFloat()) }) }.let { w.draw(it) } }
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        surfaces.keys.forEach { v -> IntArray(2).also { v.getLocationOnScreen(it) }.let { canvas.drawBitmap(Shadow.extract<SurfaceShadow>(v).bitmap!!, it[0].toFloat(), it[1].toFloat(), null) } }
        canvas.drawBitmap(windows, 0f, 0f, null)
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot of ${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
