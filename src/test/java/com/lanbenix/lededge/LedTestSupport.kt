package com.lanbenix.lededge

import android.app.WallpaperInfo
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lanbenix.lededge.ui.activity.LedEdgeWallpaperActivity
import com.lanbenix.lededge.ui.fragment.LedEdgeWallpaperFragment
import com.lanbenix.lededge.ui.fragment.LiveWallpaperFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.shadows.ShadowSurfaceView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * Robolectric's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription, which the
 * SDK 35 runtime lacks, so loading WallpaperManager fails; this shadow stands in: no live wallpaper set.
 */
@Implements(WallpaperManager::class)
class NoLiveWallpaperManagerShadow {
    @Implementation
    fun getWallpaperInfo(): WallpaperInfo? = null
}

/** A storage root (fluidwallpaper.storage.root) holding the two lists, four videos and one LED background. */
fun storageRoot(): File {
    val root = Files.createTempDirectory("storage").toFile()
    fun put(path: String, bytes: ByteArray) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }
    put("led_edge/background_thumbnails.json", """[{"folder":"neon","name":"Neon","thumbnail":"neon.jpg","thumbnail_folder":"thumbnail",
        "video":["v1.mp4","v2.mp4","v3.mp4","v4.mp4"],"video_thumbnail":["t1.jpg","t2.jpg","t3.jpg","t4.jpg"]}]""".toByteArray())
    put("led_edge/led_edge_wallpapers.json", """[{"name":"aurora","category":"Nature","backgroundName":"aurora.png",
        "colors":["#FF0000","#00FF00","#0000FF","#FFFF00","#00FFFF","#FF00FF"],"borderShape":"Default-01","isPro":false}]""".toByteArray())
    (1..4).forEach {
        put("led_edge/background/neon/video/v$it.mp4", ByteArray(3000) { b -> b.toByte() })
        put("led_edge/background/neon/video_thumbnail/t$it.jpg", ByteArray(10))
    }
    val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    put("led_edge/wallpaper/aurora.png", png.toByteArray())
    System.setProperty("fluidwallpaper.storage.root", root.path)
    return root
}

/** Idles the main looper (and the clock) until the condition holds, letting background work run. */
fun idleUntil(seconds: Int = 10, condition: () -> Boolean) {
    repeat(seconds * 20) {
        if (condition()) return
        networkUp()
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    check(condition()) { "condition not met in ${seconds}s" }
}

/**
 * Robolectric's connectivity reports a connected network but never calls network callbacks, which is
 * how WorkManager learns that a CONNECTED constraint is met; this tells each registered callback.
 */
fun networkUp() {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
    val network = cm.activeNetwork ?: return
    val caps = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
    }
    shadowOf(cm).setNetworkCapabilities(network, caps)
    shadowOf(cm).networkCallbacks.toList().forEach {
        it.onAvailable(network)
        it.onCapabilitiesChanged(network, caps)
    }
}

/** The local broadcasts with these actions, as they arrive. */
fun localBroadcasts(context: Context, vararg actions: String): MutableList<Intent> {
    val received = mutableListOf<Intent>()
    val filter = IntentFilter().apply { actions.forEach { addAction(it) } }
    LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            received += intent
        }
    }, filter)
    return received
}

/** A canvas that keeps what is drawn on it: the paths and the bitmaps. */
class RecordingCanvas : Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)) {
    val paths = mutableListOf<Path>()
    val bitmaps = mutableListOf<Bitmap>()
    override fun drawPath(path: Path, paint: Paint) {
        paths += Path(path)
    }
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
        bitmaps += bitmap
    }
}

/**
 * Robolectric's SurfaceView holder has no surface (getSurface() is null); this one has a valid
 * surface (legacy graphics) whose frames are drawn on [canvas].
 */
@Implements(SurfaceView::class)
open class DrawingSurfaceViewShadow : ShadowSurfaceView() {
    val canvas = RecordingCanvas()
    val drawingHolder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface() = surface
        override fun lockCanvas() = canvas
        override fun unlockCanvasAndPost(canvas: Canvas) {}
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = drawingHolder
}

fun openScreen(): LedEdgeWallpaperActivity {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    // What the manifest's startup provider does in the app, after dropping the WorkManager of an
    // earlier test (another Application). Robolectric's process name is not the package's, so it is
    // named the default process, else WorkManager runs nothing here.
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(android.app.Application.getProcessName()).build())
    // The view models' factory keeps the first Application it was given (one per process on a device).
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    val activity = Robolectric.buildActivity(LedEdgeWallpaperActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    return activity
}

fun LedEdgeWallpaperActivity.page(tag: String): Fragment = supportFragmentManager.findFragmentByTag(tag)!!

fun RecyclerView.clickItem(position: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 4000)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

fun chooserFor(activity: Activity): ComponentName? {
    val started = shadowOf(activity).peekNextStartedActivityForResult()?.intent ?: return null
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
    @Suppress("DEPRECATION")
    return started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
}

fun openLedTab(activity: LedEdgeWallpaperActivity): LedEdgeWallpaperFragment {
    val live = activity.supportFragmentManager.findFragmentByTag(LiveWallpaperFragment.TAG) as LiveWallpaperFragment
    live.binding.tabSecond.performClick()
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    return activity.page("f1") as LedEdgeWallpaperFragment
}

