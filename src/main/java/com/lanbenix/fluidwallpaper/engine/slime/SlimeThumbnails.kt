/*
 * Produces one preview bitmap per slime preset by running the simulation through a short scripted
 * drag in an off-screen EGL pbuffer and reading the pixels back. requestThumbnail answers from the
 * memory cache or joins a request already in flight; otherwise it queues work on a single
 * background thread. That thread tries the versioned disk file first and renders only on a miss.
 * Results return to the main thread, which fills the memory cache and calls every waiting callback
 * for that preset. One EGL context is created lazily and reused by every render on that worker
 * thread.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.LruCache
import android.view.MotionEvent
import app.render.SlimeGlRenderer
import app.utils.WindowInsetsHelper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashMap
import java.util.concurrent.Executors

/**
 * Renders slime preset thumbnails off-screen using a minimal EGL context,
 * then caches them in memory and on disk as WebP.
 */
object SlimeThumbnails {

    private const val TAG = "SlimeThumbnail"
    /**
     * The pbuffer and the read-back are 540x960. The cached and saved bitmap is half that,
     * 270x480, after the scaling in renderOffscreen.
     */
    private const val THUMB_WIDTH = 540
    private const val THUMB_HEIGHT = 960
    private const val HALF_THUMB_WIDTH = THUMB_WIDTH / 2
    private const val PREVIEW_SIZE = 480
    /**
     * Number of simulation steps of 1/60 s each, so every thumbnail shows 0.6 s of simulated time;
     * the drag covers the first 18 steps.
     */
    private const val FRAME_COUNT = 36
    private const val SCALE_FACTOR = 2
    /**
     * Part of the disk folder name. Raising it makes earlier files unreachable, so every preset
     * renders again.
     */
    private const val CACHE_VERSION = 20

    /**
     * Results are posted here so that pendingRequests and memoryCache are changed on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single daemon worker runs the renders one at a time, so the shared EGL context and GL
     * state are used by only one thread, and this thread does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "slime-thumbs").apply { isDaemon = true }
    }
    /**
     * LruCache counts entries here, so its capacity equals the number of presets and all of them
     * fit at once.
     */
    private val memoryCache = LruCache<String, Bitmap>(SlimePreset.presets.size)
    /**
     * Maps a preset id to the callbacks waiting on its render; an id present here means a job is
     * already queued or running.
     */
    private val pendingRequests = HashMap<String, MutableList<(Bitmap) -> Unit>>()

    /**
     * Created on the first render and kept for later ones. It stays null if EGL setup fails, so
     * the next render tries again.
     */
    private var eglHolder: EglContextHolder? = null

    /**
     * Checks memory only; it never reads disk or starts a render.
     */
    fun getCached(preset: SlimePreset): Bitmap? = memoryCache.get(preset.id)

    fun requestThumbnail(
        context: Context,
        preset: SlimePreset,
        onReady: (Bitmap) -> Unit
    ) {
        // A memory hit calls back synchronously on the caller's thread before returning.
        getCached(preset)?.let {
            onReady(it)
            return
        }
        // A second request for the same preset only adds its callback; no second job is queued.
        pendingRequests[preset.id]?.let { listeners ->
            listeners.add(onReady)
            return
        }
        pendingRequests[preset.id] = mutableListOf(onReady)

        // Only the application context goes to the worker, so an Activity passed in is not kept
        // alive by the queued job.
        val appContext = context.applicationContext
        executor.execute {
            renderThumbnail(appContext, preset)
        }
    }

    private fun renderThumbnail(context: Context, preset: SlimePreset) {
        // A disk hit returns before any GL work. An exception anywhere inside is logged below and
        // leaves the result null.
        val result = runCatching {
            // 1. Disk cache
            loadFromDisk(context, preset)?.let { return@runCatching it }

            // 2. Off-screen render
            val bitmap = renderOffscreen(context, preset) ?: return@runCatching null
            saveToDisk(context, preset, bitmap)
            bitmap
        }
        result.exceptionOrNull()?.let {
            Log.e(TAG, "thumbnail ${preset.id}", it)
        }

        val bitmap = result.getOrNull()
        // The entry is removed even when bitmap is null, so on failure the waiting callbacks are
        // dropped without being called, and a later request starts a new job.
        mainHandler.post {
            val listeners = pendingRequests.remove(preset.id).orEmpty()
            if (bitmap != null) {
                memoryCache.put(preset.id, bitmap)
                listeners.forEach { it(bitmap) }
            }
        }
    }

    private fun renderOffscreen(context: Context, preset: SlimePreset): Bitmap? {
        val holder = eglHolder ?: EglContextHolder.create(THUMB_WIDTH, THUMB_HEIGHT)
            ?.also { eglHolder = it } ?: return null
        // Must run before any GL call in this method, since GLES20 calls go to the context that is
        // current on this thread.
        holder.makeCurrent()

        val metrics = WindowInsetsHelper.getScreenSize(context)
        val sim = SlimeSimulation().apply {
            params = preset
        }
        // screenWidth gets the thumbnail width divided by metrics.x, for example 540 / 1080 = 0.5
        // when metrics.x is 1080.
        val renderer = SlimeGlRenderer(
            context = context,
            simulation = sim,
            screenWidth = THUMB_WIDTH.toFloat() / metrics.x,
            isHomeRendering = false
        )

        // These are called by hand with null GL arguments so that the renderer sets up its
        // resources and a 540x960 size before the first step.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, THUMB_WIDTH, THUMB_HEIGHT)

        // Every event uses this one timestamp as both down time and event time.
        val time = SystemClock.uptimeMillis()
        dispatchTouch(time, sim, MotionEvent.ACTION_DOWN, 226.8f, 795.60004f)
        repeat(FRAME_COUNT) { i ->
            if (i < FRAME_COUNT / 2) {
                // t falls from 1 at i = 0 to 1/18 at i = 17. At i = 0 the move lands on the down
                // point (226.8, 795.6); at i = 17 it reaches (339.0, 642.6).
                val t = (FRAME_COUNT / 2 - i) / (FRAME_COUNT / 2f)
                // Drag up and to the right during the first half of the frames
                dispatchTouch(
                    time, sim, MotionEvent.ACTION_MOVE,
                    345.6f - 118.8f * t,
                    633.60004f + 162f * t
                )
            }
            // Each frame advances a fixed 1/60 s, whatever the actual render time.
            renderer.stepSimulation(1f / 60f)
        }

        // 4 bytes per RGBA pixel: 540 * 960 * 4 = 2,073,600 bytes.
        val buffer = ByteBuffer.allocateDirect(THUMB_WIDTH * THUMB_HEIGHT * 4)
            .order(ByteOrder.nativeOrder())
        // Reads what the last step left in the pbuffer; this must happen before releaseGl frees
        // the renderer's resources.
        GLES20.glReadPixels(0, 0, THUMB_WIDTH, THUMB_HEIGHT, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        renderer.releaseGl()

        val flipped = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.ARGB_8888)
        // The RGBA byte order from glReadPixels matches the ARGB_8888 memory layout, so the bytes
        // copy straight in.
        flipped.copyPixelsFromBuffer(buffer)
        // GL rows are bottom-up: flip vertically while halving the size
        val matrix = Matrix().apply { preScale(0.5f, -0.5f) }
        // The negative y scale mirrors the rows, and createBitmap shifts the result back to the
        // origin, giving a new filtered 270x480 bitmap.
        val upright = Bitmap.createBitmap(flipped, 0, 0, THUMB_WIDTH, THUMB_HEIGHT, matrix, true)
        flipped.recycle()
        return upright
    }

    private fun dispatchTouch(time: Long, sim: SlimeSimulation, action: Int, x: Float, y: Float): MotionEvent {
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        sim.onTouchEvent(event)
        // The simulation has to finish with the event inside onTouchEvent, because the event goes
        // back to the pool right after.
        event.recycle()
        return event
    }

    /**
     * The path is cacheDir/slime_thumbs_v20/<id>.webp. The system may clear cacheDir, in which
     * case the file is rendered again on the next request.
     */
    private fun thumbnailFile(context: Context, preset: SlimePreset): File =
        File(context.cacheDir, "slime_thumbs_v$CACHE_VERSION/${preset.id}.webp")

    /**
     * decodeFile yields null for an unreadable file, which sends renderThumbnail on to a fresh
     * render.
     */
    private fun loadFromDisk(context: Context, preset: SlimePreset): Bitmap? =
        thumbnailFile(context, preset).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }

    private fun saveToDisk(context: Context, preset: SlimePreset, bitmap: Bitmap) {
        val file = thumbnailFile(context, preset)
        // Creates the versioned folder on the first save; later calls find it already there.
        file.parentFile?.mkdirs()
        // WebP at quality 88. use closes the stream even if compress throws, and the throw is
        // caught by the runCatching in renderThumbnail.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.WEBP, 88, it) }
    }

    private class EglContextHolder(
        val display: EGLDisplay,
        val context: EGLContext,
        val surface: EGLSurface
    ) {
        fun makeCurrent() {
            EGL14.eglMakeCurrent(display, surface, surface, context)
        }

        companion object {
            /** Creates a pbuffer-backed GL context, or null when EGL setup fails. */
            fun create(width: Int, height: Int): EglContextHolder? {
                val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
                val version = IntArray(2)
                // Major and minor versions are written into one array at offsets 0 and 1; neither
                // value is read afterwards.
                if (!EGL14.eglInitialize(display, version, 0, version, 1)) return null
                val attribs = intArrayOf(
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_NONE
                )
                val configs = arrayOfNulls<EGLConfig>(1)
                val numConfigs = IntArray(1)
                // Asks for at most one config. A call that succeeds but matches none also counts
                // as failure.
                if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0) ||
                    numConfigs[0] == 0
                ) return null
                val config = configs[0]
                // Client version 3 matches the ES3 renderable bit requested in the config.
                val eglContext = EGL14.eglCreateContext(
                    display, config, EGL14.EGL_NO_CONTEXT,
                    intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE), 0
                )
                val surface = EGL14.eglCreatePbufferSurface(
                    display, config,
                    intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0
                )
                // If only one of the two was created, it is destroyed before returning null, so
                // nothing is left allocated on the display.
                if (eglContext == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE) {
                    if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, eglContext)
                    if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
                    return null
                }
                return EglContextHolder(display, eglContext, surface)
            }
        }
    }
}
