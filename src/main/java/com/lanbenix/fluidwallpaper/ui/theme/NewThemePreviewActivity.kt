package com.lanbenix.fluidwallpaper.ui.theme

import com.lanbenix.fluidwallpaper.App
import android.app.Activity
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.tormezo.RewardedSettings
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.dialog.DiscountDialog
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseBillingActivity
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.wallpaper.NewFluidWallpaperService
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.magicfluids.Config
import com.magicfluids.NativeInterface

import app.ui.binding.ActivityNewThemePreviewBinding
import dialog.RewardedAdDialog
import ext.DiscountHelper
import app.wallpaper.util.enterFullScreen
import extensions.ToastHelper
import app.fluid.FluidRenderer
import app.fluid.PresetLoader
import app.fluid.SensorTracker
import prefs.PremiumPrefs
import app.utils.AnalyticsLogger
import app.utils.AssetThumbLoader
import app.utils.ConfigUtils
import app.utils.RemoteConfigManager
import app.utils.WindowInsetsHelper
import utils.waitingLayout

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class NewThemePreviewActivity : BaseBillingActivity() {
    private lateinit var theme: Theme
    private var wallpaperPending = false

    private lateinit var fluidSensorEventListener: SensorTracker

    private var previewBitmap: Bitmap? = null

    var screenWidth: Int = 0
    var screenHeight: Int = 0

    private val binding by lazy {
        ActivityNewThemePreviewBinding.inflate(layoutInflater)
    }

    private val disposables = CompositeDisposable()

    private val nativeInterface: NativeInterface by lazy { NativeInterface() }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterFullScreen()
        initialize()
        bindClickListeners()

        // Back first shows an interstitial and finishes only in its callback, after the ad closes
        // or is skipped.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                InterstitialAdManager.getInstance().showAd(this@NewThemePreviewActivity) {
                    finish()
                }
            }
        })
        WindowInsetsHelper.preserveMargins(
            binding.btnBack,
            applyLeft = true,
            applyTop = true
        )
        WindowInsetsHelper.preserveMargins(
            binding.btnShare,
            applyLeft = true,
            applyBottom = true
        )

        WindowInsetsHelper.preserveMargins(
            binding.btnWallpaper,
            applyRight = true,
            applyTop = true,
            applyBottom = true
        )
        WindowInsetsHelper.preserveMargins(
            binding.banner,
            applyRight = true,
            applyTop = true,
            applyBottom = true
        )

        val themeString = AppPrefs.create(this).theme
        val currentTheme = if (themeString.isNotEmpty()) {
            ConfigUtils.instance.parseTheme(themeString)
        } else {
            ConfigUtils.instance.createDefaultTheme()
        }
        // A theme passed in the intent takes priority. Otherwise the saved theme is used, or the
        // default theme when nothing is saved.
        theme = intent.extras?.getParcelable<Theme>("theme") ?: currentTheme
        if (theme.isLocal) {
            if (theme.thumbnailName != "") {
                binding.imgThumbnail.setImageBitmap(
                    AssetThumbLoader.load(
                        assets,
                        theme.thumbnailName
                    )
                )
            }
        } else {
            // The subscription is added to disposables so onDestroy can dispose it and the
            // callbacks stop after the activity is gone.
            ConfigUtils.instance.createThumbnailObservable(this, theme)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(value: Bitmap) {
                        binding.imgThumbnail.setImageBitmap(value)
                    }

                    // If the remote thumbnail fails to load, the theme is removed from storage and
                    // the preview closes.
                    override fun onError(e: Throwable) {
                        ToastHelper.show(this@NewThemePreviewActivity, R.string.error)
                        ConfigUtils.instance.deleteThemeFiles(this@NewThemePreviewActivity, theme)
                        finish()
                    }
                })
        }
        // if isPro theme show ImgPro
        if (theme.isPro && !isProUser) {
            binding.imgPro.visibility = View.VISIBLE
        }

        // The root has no size yet during onCreate in most cases, so the ratio is set only when
        // both sides are non-zero. This avoids a 0:0 ratio.
        if (binding.root.width != 0 && binding.root.height != 0) {
            (binding.cardViewShare.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                binding.root.width
                    .toString() + ":" + binding.root.height.toString()
        }
        // The rewarded ad is preloaded for pro themes so it can be offered right away if the
        // purchase screen returns without success.
        if (theme.isPro && RemoteConfigManager.offerRewardedAd) {
            if (!RewardedSettings.getInstance().isRewardedAdReady) {
                RewardedSettings.getInstance().preloadAd(this)
            }
        }
        initRenderer()
    }

    private fun bindClickListeners() {
        with(binding) {
            Glide.with(this@NewThemePreviewActivity).load(R.drawable.ic_crown)
                .into(this@with.imgPro)
            Glide.with(this@NewThemePreviewActivity).load(R.mipmap.ic_launcher)
                .into(this@with.imageView2)
            Glide.with(this@NewThemePreviewActivity).load(R.drawable.google_play_badge)
                .into(this@with.imgGooglePlay)
            Glide.with(this@NewThemePreviewActivity).load(R.drawable.app_qr_code)
                .into(this@with.imgQR)
            Glide.with(this@NewThemePreviewActivity).load(R.drawable.preview_background)
                .into(this@with.imgBackground)

            btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

            btnShare.setOnClickListener { showShareAnimation(theme) }

            clShare.setOnClickListener {
                hideShareView()
            }

            btnWallpaper.setOnClickListener {
                wallpaperPending = false
                // Pro themes need premium before applying; for a non-pro user they open the
                // purchase screen, whose result is handled by purchaseLauncher.
                if (theme.isPro) {
                    if (AdsConstant.isPurchased) {
                        applyLiveWallpaper(theme)
                    } else {
                        val purchaseIntent =
                            Intent(
                                this@NewThemePreviewActivity,
                                PurchaseActivity::class.java
                            )
                        purchaseLauncher.launch(purchaseIntent)
                    }
                } else {
                    applyLiveWallpaper(theme)
                }
            }
        }
    }


    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                applyLiveWallpaper(theme)
            } else {
                // The rewarded-ad dialog appears only when an ad is ready, the activity is still
                // alive and remote config allows it. The discount dialog below is shown either
                // way.
                if (theme.isPro &&
                    RewardedSettings.getInstance().isRewardedAdReady && !this@NewThemePreviewActivity.isFinishing &&
                    !
                        this@NewThemePreviewActivity.isDestroyed &&
                    RemoteConfigManager.offerRewardedAd
                ) {
                    RewardedAdDialog.create(this)
                        .setOnWatchAd { showRewardedAd() }
                        .setOnCancel { onAdDismissed() }
                        .show()
                }
                showDiscountDialog()
            }
        }

    private fun showRewardedAd() {
        RewardedSettings.getInstance().showRewardedAd(this, RewardCallback(this))
    }

    private fun onAdDismissed() {
    }

    private fun startPurchase(product: ProductDetails?) {
        product?.let {
            launchPurchaseFlow(
                it,
                object : BillingActivityLifeCycle.PurchaseFlowListener {
                    override fun onPurchaseResult(
                        billingResult: BillingResult,
                        purchases: List<Purchase>?,
                    ) {
                        // Premium is decided by isProUser rather than by billingResult, so the
                        // wallpaper is applied only once the billing state reports pro.
                        if (isProUser) {
                            AdsConstant.isPurchased = true
                            PremiumPrefs.setPremium(this@NewThemePreviewActivity, true)
                            // The dialog is dismissed only while the activity is alive, since
                            // dismissing a dialog of a finishing activity can throw.
                            if (discountDialog != null && discountDialog?.isShowing == true &&
                                !
                                    this@NewThemePreviewActivity.isFinishing &&
                                !
                                    this@NewThemePreviewActivity.isDestroyed
                            ) {
                                discountDialog?.dismissDialog()
                            }
                            applyLiveWallpaper(theme)
                            binding.banner.visibility = View.GONE
                            Toast.makeText(
                                this@NewThemePreviewActivity,
                                R.string.you_are_premium_now, Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }

                    override fun onPurchaseFlowEnded() {
                    }
                }
            )
        }
    }

    override fun getContentView(): View = binding.root
    /**
     * The pro flag is copied into the ads module and prefs so that ads and later launches see the
     * same state.
     */
    override fun onProductsLoaded() {
        AdsConstant.isPurchased = isProUser
        AppPrefs.create(this).isPro = isProUser
        observeProducts().observe(this) {
            ProductDetailsStore.productDetails = it
        }
    }

    private var discountDialog: DiscountDialog? = null
    private fun showDiscountDialog() {
        if (DiscountHelper.canShowDiscount(this)) {
            // The product id here must match the one looked up for the purchase below.
            discountDialog = DiscountDialog(
                this, "pro_yearly_discount_2", {
                    startPurchase(PurchaseCache.getInstance().getProductDetail("pro_yearly_discount_2"))
                },
                {
                }
            )
            discountDialog!!.showDiscount()
        }
    }

    private fun initRenderer() {
        // Posting delays this until the view's queued work runs; the size itself comes from
        // display metrics, not from the view.
        binding.fluidView.post { this.setupPreviewSize() }

        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // totalMem is the device's total RAM in bytes, so dividing by 0x100000 gives MiB. For
        // example, 4294967296 / 1048576 = 4096 MiB, which passes the 3000 check.
        val availableMegs = mi.totalMem / 0x100000L
        val largeRAM = availableMegs > 3000

        // Only devices with more than 3000 MiB keep the GL context while paused; the others
        // rebuild it on resume.
        binding.fluidView.setPreserveEGLContextOnPause(largeRAM)

        nativeInterface.setAssetManager(assets)

        fluidSensorEventListener = SensorTracker(
            application, this
        )

        val renderer = FluidRenderer(
            this,
            nativeInterface,
            fluidSensorEventListener
        )
        binding.fluidView.setFluidRenderer(renderer)
        nativeInterface.onCreate(300, 200, false)
        binding.fluidView.onResume()
        nativeInterface.onResume()

        // New-engine themes load their preset by theme name into Config.Current; all others fall
        // back to a fresh default Config.
        if (theme.isNewEngine) {
            PresetLoader.loadPreset(
                theme.name,
                assets,
                Config.Current
            )
        } else {
            Config.Current = Config()
        }

        // This must run after Config.Current is chosen above, or the native side keeps the
        // previous settings.
        nativeInterface.updateConfig(Config.Current)
    }

    fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", this.packageName, null)
        )
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
        // This records that settings were opened, so the app can treat the next resume as a return
        // from settings.
        App.skipOpenAd = true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Pending Rx work is disposed before the native engine is torn down.
        disposables.dispose()
        nativeInterface.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        // Pro status may have changed while away, for example after a purchase, so the crown and
        // banner are refreshed on every resume.
        enterFullScreen()
        // The fluid view renders only while the activity is in the foreground.
        binding.fluidView.setActive(true)
        if (isProUser) {
            binding.imgPro.visibility = View.GONE
        }
        binding.banner.visibility = if (isProUser) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        binding.fluidView.setActive(false)
    }

    private fun setupPreviewSize() {
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        this.screenWidth = widthPixels
        this.screenHeight = heightPixels
    }

    private val wallpaperLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // After the wallpaper is set, a local broadcast tells the running service to
                // start, and ReloadRequired makes it reload its config.
                Intent("action_start_wallpaper").let { intent ->
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                Config.LWPCurrent.ReloadRequired = true
                finishWallpaperSetup()
                ToastHelper.show(
                    this,
                    R.string.applied_successfully
                )
            }
        }

    fun applyLiveWallpaper(theme: Theme) {
        // The theme is saved before the picker opens so that the wallpaper service reads this
        // theme when it starts.
        AppPrefs.create(this).theme = theme.toJson()
        // Choosing a theme by hand turns off automatic theme changes.
        AppPrefs.create(this).isAutoChange = false
        Config.LWPCurrent.ReloadRequiredPreview = true

        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(this, NewFluidWallpaperService::class.java)
        )
        // Fallback order: direct picker for this service, then the generic live wallpaper chooser,
        // then a vendor-specific action. A toast is shown if none of them exist.
        try {
            wallpaperLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val pickIntent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                wallpaperLauncher.launch(pickIntent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    val nookIntent = Intent()
                    nookIntent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    wallpaperLauncher.launch(nookIntent)
                } catch (nookNotFound: ActivityNotFoundException) {
                    ToastHelper.show(
                        this,
                        R.string.wallpaper_not_support
                    )
                }
            }
        }
        // This runs on every call, including when no wallpaper picker was found.
        AnalyticsLogger.getInstance().logApplyTheme(this, theme.name)
    }

    /**
     * Margins go back to 0, undoing what showShareAnimation set.
     */
    private fun hideShareView() {
        binding.cardViewShare.layoutParams =
            (binding.cardViewShare.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = 0
                rightMargin = 0
                topMargin = 0
                bottomMargin = 0
            }
        binding.clShare.visibility =
            View.GONE
    }

    /**
     * A null bitmap or a null share Uri closes the share view without sending. The share is logged
     * in every case.
     */
    private fun sendShareIntent(theme: Theme, bitmap: Bitmap?) {
        bitmap?.apply {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                val uri = AssetThumbLoader.getShareUri(this@NewThemePreviewActivity, bitmap)
                uri?.let {
                    putExtra(Intent.EXTRA_STREAM, it)
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Download Fluid Live Wallpaper: https://play.google.com/store/apps/details?id=com.example.wallpaper"
                    )
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "image/png"

                    startActivity(this)
                } ?: this@NewThemePreviewActivity.hideShareView()
            }
        } ?: hideShareView()
        AnalyticsLogger.getInstance().logShareTheme(this, theme.name)
    }

    private fun showShareAnimation(theme: Theme) {
        // The 150 dp target is converted to pixels. For example, at density 2.0 each margin ends
        // at 300 px.
        val width = 150 * resources.displayMetrics.density
        object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // Each margin grows from 0 to width over the 700 ms duration.
                val value = (width * interpolatedTime).toInt()
                binding.cardViewShare.layoutParams =
                    (binding.cardViewShare.layoutParams as ConstraintLayout.LayoutParams).apply {
                        leftMargin = value
                        rightMargin = value
                        topMargin = value
                        bottomMargin = value
                    }
            }
        }.apply {
            duration = 700L
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The share image is captured once and reused on later shares.
                    if (previewBitmap == null)
                        // Capture waits until clShare has been laid out, because a view with no
                        // size cannot be drawn into a bitmap.
                        binding.clShare.waitingLayout(fun() {
                            if (binding.clShare.width > 0 || binding.clShare.height > 0) {
                                previewBitmap = AssetThumbLoader.captureView(binding.clShareContent)
                                sendShareIntent(
                                    theme,
                                    previewBitmap
                                )
                            }
                        })
                    else
                        sendShareIntent(
                            theme,
                            previewBitmap
                        )
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding.clShare.visibility =
                View.VISIBLE
            binding.cardViewShare.startAnimation(this)
        }
    }

    // permission
    private fun showPermissionSnackbar() {
        val snackbar = Snackbar.make(
            binding.root,
            getString(com.lanbenix.fluidwallpaper.R.string.go_to_setting_permission),
            Snackbar.LENGTH_LONG
        )
        snackbar.setAction(com.lanbenix.fluidwallpaper.R.string.settings) {
            openAppSettings()
        }
        snackbar.show()
    }

    override fun getAdContainerId() = -1

    /** The theme screens' wallpaper is the theme, so the custom screen's wallpaper is no longer in use. */
    private fun finishWallpaperSetup() {
        AppPrefs.create(this).isCustomWallpaper = false
    }

    private class RewardCallback(private val activity: NewThemePreviewActivity) :
            RewardedSettings.RewardedAdListener {
        override fun onRewardedVideoCompleted() {
            activity.wallpaperPending = true
        }

        /**
         * Applies only after a completed video, and only while the activity is neither finishing
         * nor destroyed.
         */
        override fun onDismissed() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (activity.wallpaperPending) {
                    activity.applyLiveWallpaper(activity.theme)
                }
            }
        }
    }
}
