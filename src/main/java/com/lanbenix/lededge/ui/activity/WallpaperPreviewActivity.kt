/*
 * Full-screen preview that shows one of two things, chosen by the key_edge_live extra: an
 * edge-lighting animation drawn on a SurfaceView by a main-thread loop, or a muted looping video
 * whose path comes from the intent. In edge mode, initRenderer builds a CanvasRenderer and a
 * WallpaperRenderer around it, and frameRunnable repaints repeatedly, with lifecycle callbacks
 * removing and reposting it. In video mode, a MediaPlayer is created when the surface appears and
 * released when it goes. After a successful purchase, the wallpaper is applied through the service
 * launcher or the video setter, and their results store the finished settings, broadcast them and
 * go back.
 */
package com.lanbenix.lededge.ui.activity

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceHolder
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.wallpaper.util.copyBackgroundToFinish
import app.wallpaper.util.copyConfigToFinish
import app.wallpaper.util.enterFullScreen
import app.wallpaper.util.launchIfDeclared
import app.wallpaper.util.launchWallpaperService
import app.wallpaper.util.setMagicWallpaper
import app.wallpaper.util.showToastResource
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.databinding.ActivityWallpaperPreviewBinding
import com.lanbenix.lededge.render.CanvasRenderer
import app.lighting.preview.WallpaperRenderer
import androidx.core.content.ContextCompat
import com.lanbenix.lededge.ultis.PrefUtils
import app.utils.WindowInsetsHelper

class WallpaperPreviewActivity : AppCompatActivity() {
    private val binding: ActivityWallpaperPreviewBinding by lazy { createBinding() }
    private var mediaPlayer: MediaPlayer? = null
    private var videoPath: String? = null
    private var wallpaperName: String? = null
    private var wallpaperController: WallpaperRenderer? = null
    private var canvasRenderer: CanvasRenderer? = null
    /**
     * Fixed at true, so the loop stops only when its callbacks are removed from the handler.
     */
    private val running = true
    /**
     * True until the first frame that has a renderer; that frame loads the demo settings into the
     * controller instead of drawing.
     */
    private var demoPending = true
    private var screenWidth = 0
    private var screenHeight = 0
    private var edgeLive = false
    private var purchaseActivityClassName: String? = null
    private val handler = android.os.Handler(Looper.getMainLooper())
    private val frameRunnable: Runnable = object : Runnable {
        override fun run() {
            if (running) {
                drawFrame()
                // Removing before reposting leaves at most one pending copy, even when onResume or
                // initRenderer has also posted it.
                handler.removeCallbacks(this)
                // The delay is added after each draw, so the loop runs at most about 100 frames
                // per second.
                handler.postDelayed(this, 10L)
            }
        }
    }

    private val backgroundLinkLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onBackgroundLinkResult(it)
        }

    private val wallpaperSetLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onWallpaperSetResult(it)
        }

    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPurchaseResult(it)
        }

    private fun createBinding() = ActivityWallpaperPreviewBinding.inflate(layoutInflater)

    private fun drawFrame() {
        val holder = binding.surfaceView.holder
        var canvas: Canvas? = null
        try {
            // While the surface is invalid, for example before surfaceCreated, the tick draws
            // nothing but the loop keeps going.
            if (holder.surface.isValid) {
                canvas = holder.lockCanvas()
                if (canvas != null) {
                    val renderer = canvasRenderer
                    if (renderer != null) {
                        // The first valid frame configures the controller with the demo action and
                        // posts the canvas undrawn; renderer drawing starts on the next tick.
                        if (!demoPending) {
                            renderer.draw(canvas)
                        } else {
                            wallpaperController?.drawBackground("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applyShapeSettings("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applyColorPrefs("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applySpeedAndSize("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applyHoleSettings("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applyNotchSettings("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            wallpaperController?.applyInfinitySettings("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
                            demoPending = false
                        }
                    }
                }
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            // A locked canvas is always posted back so the surface is not left locked; errors from
            // the unlock itself are ignored.
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun initRenderer() {
        // The post runs only after initRenderer returns, by which time canvasRenderer and
        // wallpaperController exist.
        handler.removeCallbacks(frameRunnable)
        handler.post(frameRunnable)

        canvasRenderer = CanvasRenderer(applicationContext)
        val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        resources.getDimensionPixelSize(resId)

        // Screen size seeds the controller; the real surface size reaches the renderer later
        // through surfaceChanged.
        val screenSize = WindowInsetsHelper.getScreenSize(applicationContext)
        screenWidth = screenSize.x
        screenHeight = screenSize.y

        wallpaperController =
            WallpaperRenderer(canvasRenderer, applicationContext, screenWidth, screenHeight)

        binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                canvasRenderer?.resize(width, height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the loop along with the surface; onResume reposts it in edge mode.
                handler.removeCallbacks(frameRunnable)
            }
        })

        // setupLayout hides btnSetting right after this call, so the listener takes effect only
        // once the button is made visible.
        binding.btnSetting.setOnClickListener { openPreview() }
    }

    private fun openPreview() {
        startActivity(Intent(this, PreviewActivity::class.java))
    }

    private fun setupBackHandler() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Every back path here, including btnBack and both wallpaper result handlers,
                // shows this interstitial and finishes when the ad manager calls back.
                InterstitialAdManager.getInstance().showAd(
                    this@WallpaperPreviewActivity
                ) {
                    finish()
                }
            }
        })

        binding.btnBack.setOnClickListener { onBackClick() }
        binding.btnPurchase.setOnClickListener { onPurchaseClick() }
    }

    private fun onBackClick() {
        enterFullScreen()
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onPurchaseClick() {
        purchaseActivityClassName?.let {
            launchIfDeclared(it, purchaseLauncher)
        }
    }

    private fun loadVideoFromIntent() {
        // Called from surfaceCreated, so the holder's surface exists when playVideo attaches it. A
        // missing extra leaves videoPath null, and a later successful purchase then launches
        // nothing.
        if (intent.hasExtra("key_magical_live_video_path")) {
            val path = intent.getStringExtra("key_magical_live_video_path")
            path?.let {
                videoPath = it
                playVideo(it)
            }
        }
    }

    private fun setupVideoSurface() {
        binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                loadVideoFromIntent()
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The player goes away with the surface; if the surface is created again,
                // loadVideoFromIntent starts a new player from the beginning.
                mediaPlayer?.let {
                    if (it.isPlaying) it.stop()
                }
                mediaPlayer?.release()
                mediaPlayer = null
            }
        })
    }

    private fun playVideo(path: String) {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setSurface(binding.surfaceView.holder.surface)

        try {
            // Setup runs in order: data source, looping, crop-to-fill scaling, synchronous
            // prepare, then start. Volume 0 on both channels keeps the preview silent.
            mediaPlayer?.apply {
                reset()
                setDataSource(path)
                isLooping = true
                setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                prepare()
                start()
                setVolume(0f, 0f)
            }
        } catch (e: Exception) {
            // Any failure frees the partly built player and shows the error string. videoPath
            // stays set, so a purchase still passes the path on.
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
            showToastResource(R.string.error)
        }
    }

    private fun setupLayout() {
        // Only the presence of the extra matters, not its value.
        if (intent.hasExtra("key_edge_live")) {
            edgeLive = true
            initRenderer()
        } else {
            edgeLive = false
            setupVideoSurface()
        }

        binding.btnSetting.isVisible = false
        wallpaperName = intent.getStringExtra("key_wallpaper_name")

        // Names containing typo_7 or typo_8 get a black back icon and the dark purchase
        // background; any other name, including null, gets white and the light background.
        if (wallpaperName?.contains("typo_7") == true || wallpaperName?.contains("typo_8") == true) {
            binding.btnBack.setColorFilter(Color.BLACK)
            binding.btnPurchase.background = ContextCompat.getDrawable(this, R.drawable.bg_button_dark)
        } else {
            binding.btnBack.setColorFilter(Color.WHITE)
            binding.btnPurchase.background =  ContextCompat.getDrawable(this, R.drawable.bg_button_light)
        }
    }

    private fun onWallpaperSetResult(result: ActivityResult) {
        // On success, the background and config are copied as finished and the set-live-wallpaper
        // action is broadcast. Back is dispatched either way.
        if (result.resultCode == RESULT_OK) {
            copyBackgroundToFinish()
            copyConfigToFinish()
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper")
            )
        }
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onBackgroundLinkResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Copies the stored background_link value into finish_background_link, then broadcasts
            // the magical-live update action.
            PrefUtils.putString(
                this,
                "finish_background_link",
                PrefUtils.getString("background_link", this)
            )

            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent("com.cutestudio.edge.lighting.colors.action.update.magical.live")
            )
        }
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onPurchaseResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            AdsConstant.isPurchased = true

            // Edge mode applies through the wallpaper service launcher, and video mode through
            // setMagicWallpaper with the path. Each route's result handler then closes this
            // screen.
            if (edgeLive) {
                launchWallpaperService(wallpaperSetLauncher)
            } else {
                videoPath?.let {
                    setMagicWallpaper(it, backgroundLinkLauncher)
                }
            }
            // Reported to the caller at once, before the wallpaper launch returns its own result.
            setResult(RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        enterFullScreen()

        setupLayout()
        setupBackHandler()

        purchaseActivityClassName =
            intent.getStringExtra(LedEdgeWallpaperActivity.EXTRA_PURCHASE_ACTIVITY_CLASS_NAME)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(frameRunnable)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(frameRunnable)
        // In edge mode the loop is queued again, so the animation keeps running while the activity
        // is paused.
        if (edgeLive) {
            handler.post(frameRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        enterFullScreen()
        // Removing first keeps onResume from doubling a frame that onPause already queued.
        handler.removeCallbacks(frameRunnable)
        if (edgeLive) {
            handler.post(frameRunnable)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping always ends the loop; onResume reposts it on return.
        handler.removeCallbacks(frameRunnable)
    }
}
