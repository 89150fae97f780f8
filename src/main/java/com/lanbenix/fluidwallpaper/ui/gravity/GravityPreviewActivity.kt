/*
 * Shows a full-screen preview of a gravity particle wallpaper item and lets the user tune it,
 * unlock it and set it as the live wallpaper. onCreate resolves the item from the intent key and
 * builds a ParticleFluidView from the stored config. For presets, the scene is rendered on a
 * single-thread executor and handed back to the UI thread. Seekbars write water level, creature
 * multiplier and transparency through GravityPresetStore and re-apply the material to the view;
 * applying goes through the system live wallpaper picker, whose result commits or discards the
 * store's pending changes. Locked items route to PurchaseActivity or a pack purchase flow, and
 * billing callbacks refresh the pro flag, banner and pack UI. A capture path hides the chrome,
 * waits for the scene to settle and writes a WebP thumbnail, while a main-thread Handler drives
 * the capture and tilt-hint pollers until onDestroy clears them.
 */
package com.lanbenix.fluidwallpaper.ui.gravity

import android.animation.ObjectAnimator
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.fluidwallpaper.App
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseBillingActivity
import com.lanbenix.fluidwallpaper.engine.ParticleFluidView
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.helper.MaterialPackAccess
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.view.BoxSeekbar
import com.lanbenix.fluidwallpaper.wallpaper.GravityFluidWallpaperService
import com.bumptech.glide.Glide
import app.ui.binding.ActivityGravityPreviewBinding
import ui.applyInsetsPadding
import extensions.ToastHelper
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.roundToInt
import app.render.CachedTexture
import app.utils.AnalyticsLogger
import app.utils.WindowInsetsHelper

/**
 * Gravity particle wallpaper preview.
 *
 * A [ParticleFluidView] inside a screen-ratio container, with a toggleable
 * config panel (water level, creature count, transparency) and the
 * unlock/purchase UI for locked items.
 */
class GravityPreviewActivity : BaseBillingActivity() {

    companion object {
        private const val TAG = "GravityPreview"
        private const val EXTRA_GRAVITY_ITEM = "gravity_item"
        private const val EXTRA_PRO_FROM_PRESET = "pro_from_preset"

        /** Screenshot mode: capture → save → finish. */
        const val EXTRA_CAPTURE_MODE = "capture_mode"

        /** Extra settle time before capturing, ms. */
        const val EXTRA_CAPTURE_DELAY = "capture_delay"
        /**
         * Capture waits this long after the readiness stamp before grabbing a frame, unless the
         * intent supplies EXTRA_CAPTURE_DELAY.
         */
        private const val DEFAULT_CAPTURE_DELAY_MS = 3_000L
        /**
         * Hard ceiling measured from the start of capture polling; it also covers the settle
         * delay, so a delay that would end past 20 s never saves.
         */
        private const val CAPTURE_TIMEOUT_MS = 20_000L

        /** Thumbnail downscale target, px. */
        private const val THUMB_WIDTH = 480
        /**
         * WebP quality passed to Bitmap.compress, on its 0 to 100 scale.
         */
        private const val THUMB_QUALITY = 80

        /**
         * Clearance in dp kept between the water surface line and the config panel; topBarTopBias
         * multiplies it by display density.
         */
        private const val PANEL_GAP_DP = 24f

        /**
         * The tilt hint is offered at most this many times; a tilt detected by TiltHintChecker
         * jumps the count straight to this value.
         */
        private const val MAX_HINT_SHOWS = 3
        private const val HINT_TIMEOUT_MS = 6_000L
        private const val HINT_FADE_DURATION_MS = 250L
        private const val TILT_ROTATION_DEGREES = 22f
        private const val TILT_ANIMATION_DURATION_MS = 900L
        private const val TILT_RESET_THRESHOLD_DEGREES = 30f

        private const val SENSOR_SENSITIVITY = 0.30f
        /**
         * Width of one tilt seekbar box: box n maps to multiplier n * 0.25 + 0.25, so boxes 0 to 7
         * give 0.25 to 2.0.
         */
        private const val TILT_STEP = 0.25f

        /**
         * Only the item key travels in the intent; onCreate resolves it back with GravityItem.of
         * and finishes if that yields null.
         */
        fun createIntent(context: Context, item: GravityItem): Intent =
            Intent(context, GravityPreviewActivity::class.java)
                .putExtra(EXTRA_GRAVITY_ITEM, item.key)
    }

    private val binding: ActivityGravityPreviewBinding by lazy {
        ActivityGravityPreviewBinding.inflate(layoutInflater)
    }

    /**
     * Single worker used for preset scene rendering, so renders run one at a time in submit order;
     * shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Main-looper handler that runs the capture poller, the hint scheduler and TiltHintChecker;
     * onDestroy removes all its callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val isCaptureMode: Boolean by lazy {
        false
    }

    // ---- pinned item + products (billing) ----
    private lateinit var item: GravityItem
    /**
     * Latest product map from observeProducts; findPack falls back to PurchaseCache when a product
     * id is not in it.
     */
    private var products: Map<String, ProductDetails> = emptyMap()
    /**
     * Preset id that opened PurchaseActivity, kept across recreation via onSaveInstanceState so
     * the purchase result can still be attributed.
     */
    private var proFromPreset: String? = null
    // ---- scene ----
    private lateinit var waterView: ParticleFluidView

    // ---- tilt hint ----
    private var tiltAnimator: ObjectAnimator? = null

    // ---- views ----
    private var lastConfigOffset = 0f

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. On return it logs the purchase only when a preset started the
     * flow and the user is now pro, then clears the preset id and refreshes the pro UI whatever
     * the result code.
     */
    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            val preset = proFromPreset
            if (preset != null && isProUser()) {
                AnalyticsLogger.getInstance().logSeaLifeProPurchase(this, preset)
            }
            proFromPreset = null
            refreshProState()
        }

    /**
     * Starts disabled; setConfigVisible enables it while the panel is open, and a back press then
     * toggles the panel closed instead of leaving the activity.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = setConfigVisible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else so a purchase started before recreation is still
        // attributed in purchaseLauncher.
        proFromPreset = savedInstanceState?.getString(EXTRA_PRO_FROM_PRESET)
        val resolved = GravityItem.of(intent.getStringExtra(EXTRA_GRAVITY_ITEM))
        if (resolved == null) {
            finish()
            return
        }
        item = resolved

        // Sensor input is turned on only outside capture mode, so captured frames are not moved by
        // device tilt.
        waterView = ParticleFluidView(this).apply {
            sensorEnabled = !isCaptureMode
        }
        binding.container.addView(waterView)

        // Capture mode previews the default config; interactive mode
        // restores the user's saved config.
        val config = if (isCaptureMode) GravityPresetStore.defaultConfig(item)
        else GravityPresetStore.loadConfig(this, item)
        waterView.setTransparency(config.transparency)
        // Presets get a reset material plus an asynchronously rendered scene; materials get the
        // stored material and a null scene.
        when (val current = item) {
            is GravityItem.Preset -> {
                val preset = current.preset
                loadPreset(preset, config)
            }
            is GravityItem.Material -> {
                waterView.setMaterial(config.material, config.gain, config.layers)
                waterView.setScene(null)
            }
        }

        // Capture returns before any interactive wiring, so that mode sets up no listeners,
        // insets, hint or back callback.
        if (isCaptureMode) {
            startCapture()
            return
        }

        // Match the container's aspect ratio to the screen.
        val screen = WindowInsetsHelper.getScreenSize(this)
        // Guards against a zero size; otherwise a 1080 x 2400 screen gives the ratio string
        // 1080:2400 for the ConstraintLayout dimensionRatio.
        if (screen.x > 0 && screen.y > 0) {
            val lp = binding.cvContainer.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = "${screen.x}:${screen.y}"
            binding.cvContainer.layoutParams = lp
        }

        // Pad for the system bars.
        binding.root.applyInsetsPadding(left = false, right = false, consumeInsets = false)
        WindowInsetsHelper.preserveMargins(
            binding.btnBack, applyLeft = true,
        )
        WindowInsetsHelper.preserveMargins(
            binding.btnConfig, applyLeft = true,
            applyRight = true,
        )

        setupViews()
        scheduleHintCheck()
        initialize()

        binding.btnBack.setOnClickListener { finish() }
        binding.btnWallpaper.setOnClickListener { applyOrUnlock() }
        // Only a Material item whose pack has a product id starts a purchase; for any other item
        // the tap does nothing.
        binding.btnBuyPack.setOnClickListener { (item as? GravityItem.Material)?.pack?.productId?.let(::purchaseMaterialPack) }
        // The bundle product id is the same literal that updatePackUi prices, so both must change
        // together.
        binding.btnBuyBundle.setOnClickListener { purchaseMaterialPack("pack_all_materials") }
        binding.btnGoPremium.setOnClickListener { purchaseLauncher.launch(Intent(this, PurchaseActivity::class.java)) }
        // Fills the unlock panel now, with no-price fallbacks if products are not loaded;
        // onProductsLoaded calls it again when they arrive.
        updatePackUi()
    }

    private fun loadPreset(preset: GravityPreset, config: GravityPresetStore.PresetConfig) {
        // reset = true is passed only here; updateWaterScene re-applies the material without it
        // when a seekbar changes.
        waterView.setMaterial(config.material, config.gain, config.layers, reset = true)

        // Show the saved thumbnail as a backdrop while the scene renders.
        if (GravityPresetStore.hasThumbnail(this, preset)) {
            // Glide draws the saved thumbnail into imgBackground so the screen is not blank while
            // renderPreset runs.
            Glide.with(this)
                .load(GravityPresetStore.getThumbnailPath(this, preset))
                .into(binding.imgBackground)
        }

        // Render the scene off the main thread.
        val screen = WindowInsetsHelper.getScreenSize(this)
        // Screen size is read on the main thread and captured; the worker only renders and posts
        // the result back through runOnUiThread.
        executor.execute {
            val scene = GravityPresetStore.renderPreset(
                applicationContext, preset, screen.x, screen.y,
            )
            runOnUiThread { showScene(scene) }
        }
    }

    private fun showScene(scene: CachedTexture?) {
        // The render can finish after onDestroy; its albedo bitmap is then recycled here because
        // no view will take it.
        if (isDestroyed) {
            scene?.albedo?.recycle() // screen already gone before render finished
            return
        }
        waterView.setScene(scene)
    }

    // ==================== Interactive mode: config panel ====================

    private fun setupViews() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)
        binding.btnConfig.setOnClickListener { setConfigVisible() }
        setupWaterLevelSeekbar()
        setupTiltSeekbar()
        setupTransparencySeekbar()
        // Widths are fixed before the first label text so the labels keep a constant width as
        // values change.
        updateSeekbarMinWidth()
        updateSeekbarLabel()
        // Toggles once from the layout's initial state; passing false keeps the back callback
        // disabled whatever the toggle does.
        setConfigVisible(false)
    }

    private fun setupWaterLevelSeekbar() {
        binding.waterLevel.apply {
            // Water level stays within 0.2 to 0.9; topBarTopBias reads level to find the surface
            // line inside the container.
            minLevel = 0.2f
            maxLevel = 0.9f
            level = GravityPresetStore.getWaterLevel(this@GravityPreviewActivity, item)
            contentDescription = getString(R.string.gravity_water_level)
            format = { formatPercent(it) }
            // Each drag step recomputes the panel offset so it moves away when the surface line
            // nears it.
            onChanging = { updateConfigPanelOffset(animate = true) }
            // Persists and reloads the material only when the released level differs from the
            // stored one, so a release on the same value writes nothing.
            onChanged = { newLevel ->
                if (newLevel != GravityPresetStore.getWaterLevel(this@GravityPreviewActivity, item)) {
                    GravityPresetStore.setWaterLevel(this@GravityPreviewActivity, item, newLevel)
                    updateWaterScene()
                }
            }
        }
    }

    private fun setupTiltSeekbar() {
        // The creature seekbar and its label exist only for presets; materials hide them and skip
        // setup.
        val preset = (item as? GravityItem.Preset)?.preset
        binding.tvFishLabel.isVisible = preset != null
        binding.fishGroup.isVisible = preset != null
        if (preset == null) return

        // Steps of TILT_STEP from 0.25 up to 2.0.
        binding.sbFish.setMax(7f.roundToInt())
        // Inverse of getTiltMultiplier: a stored 1.0 becomes (1.0 - 0.25) / 0.25 = 3.
        binding.sbFish.setValue(((GravityPresetStore.getTiltValue(this, item) - TILT_STEP) / TILT_STEP).roundToInt())
        // LevelSeekbarListener updates the count label during the drag and persists and reloads
        // only when the released box differs from the touched one.
        binding.sbFish.setOnBoxedPointsChangeListener(createSeekbarListener { onTiltSeekbarChanged() })
    }

    private fun setupTransparencySeekbar() {
        // Stored fraction to percent box value, e.g. 0.35 becomes 35.
        binding.sbClear.setValue(
            (GravityPresetStore.getTransparency(this, item) * 100).roundToInt(),
        )
        binding.sbClear.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {}
            // Transparency is pushed to the view on every step for live feedback but persisted
            // only on release.
            override fun onPointsChanged(boxedPoints: BoxSeekbar?, progress: Int) {
                updateSeekbarLabel()
                waterView.setTransparency(getTransparency())
            }

            override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) =
                GravityPresetStore.setTransparency(this@GravityPreviewActivity, item, getTransparency())
        })
    }

    /** Gives both value labels the width of their widest possible text. */
    private fun updateSeekbarMinWidth() {
        // The widest label candidates are the 100 percent string and the creature total at the
        // largest multiplier, 2.0.
        val measureWidth = binding.tvClear.paint.measureText(formatPercent(100))

        val preset = (item as? GravityItem.Preset)?.preset
        val maxTiltWidth: Float? = preset?.let { binding.tvFish.paint.measureText(
            GravityPresetStore.getCreatureSpawns(
                preset.creatures, 2f,
            ).sumOf { it.count }.toString(),
        ) }
        // Largest of one or two widths, rounded up to whole pixels; for materials only the percent
        // width counts.
        val minWidth = ceil(listOfNotNull(measureWidth, maxTiltWidth).max()).toInt()
        binding.tvClear.minWidth = minWidth
        binding.tvFish.minWidth = minWidth
    }

    private fun updateSeekbarLabel() {
        binding.tvClear.text = formatPercent(binding.sbClear.getValue())
        // Materials stop after the percent label since they have no creature count.
        val preset = (item as? GravityItem.Preset)?.preset ?: return
        // The label shows the total spawn count across all creatures at the current multiplier,
        // not the multiplier itself.
        val fishCount = GravityPresetStore.getCreatureSpawns(
            preset.creatures, getTiltMultiplier(),
        ).sumOf { it.count }
        binding.tvFish.text = fishCount.toString()
    }

    private fun formatPercent(value: Int): String =
        getString(R.string.gravity_percent, value)

    /**
     * Returns the translationY the config panel needs. The surface line sits at top + height * (1
     * - level): top 100, height 1000, level 0.6 give 500. With density 3 the gap is 72 px; if 500
     * lies between panel.top - 72 and panel.bottom + 72, the panel moves so its bottom sits 36 px
     * above the container bottom, otherwise it returns 0.
     */
    private fun topBarTopBias(): Float {
        val result = binding.cvContainer.top +
            binding.cvContainer.height * (1 - binding.waterLevel.level)
        val gap = PANEL_GAP_DP * resources.displayMetrics.density
        if (result > binding.configPanel.top - gap &&
            result < binding.configPanel.bottom + gap
        ) {
            return (binding.cvContainer.bottom - gap / 2 - binding.configPanel.bottom)
        }
        return 0f
    }

    private fun updateConfigPanelOffset(animate: Boolean) {
        val panel = binding.configPanel
        val containerArea = binding.cvContainer
        // Before layout, the heights are zero and the bias would be meaningless, so nothing moves;
        // setConfigVisible recomputes after posting to the panel.
        if (panel.height == 0 || containerArea.height == 0) return

        val offset = topBarTopBias()
        // Skipping an unchanged target avoids restarting the animation on every drag step that
        // leaves the bias the same.
        if (offset == lastConfigOffset) return
        lastConfigOffset = offset
        // Cancels any running animation so it cannot overwrite the new target or the direct set.
        panel.animate().cancel()
        if (animate) panel.animate().translationY(offset).setDuration(220L).start()
        else panel.translationY = offset
    }

    /** Toggles the config panel; the back callback is enabled only when it opens and [visible] is set. */
    private fun setConfigVisible(visible: Boolean = true) {
        // The water level control's visibility stands for the whole panel state; both views flip
        // together.
        val wasShown = binding.waterLevel.isVisible
        binding.waterLevel.isVisible = !wasShown
        binding.configPanel.isVisible = !wasShown
        // The offset is computed in a posted runnable, after the panel has been laid out and has a
        // height.
        if (!wasShown) binding.configPanel.post {
            updateConfigPanelOffset(animate = false)
        }
        // Swaps in the matching animated vector and starts it when the drawable is Animatable.
        binding.btnConfig.setImageResource(
            if (!wasShown) R.drawable.avd_config_to_back else R.drawable.avd_back_to_config,
        )
        (binding.btnConfig.drawable as? Animatable)?.start()
        // Back is intercepted only while the panel is open and the caller allowed it; closing
        // always disables it.
        backCallback.isEnabled = !wasShown && visible
    }

    private fun updateWaterScene() {
        // Reads the full stored config, so the material reflects whichever setter ran just before.
        val config = GravityPresetStore.loadConfig(this, item)
        waterView.setMaterial(config.material, config.gain, config.layers)
    }

    /**
     * Locked items never reach the picker: presets open the pro purchase screen with analytics
     * attribution, materials get a 1.04 scale pulse of the unlock panel, 120 ms out and 120 ms
     * back.
     */
    private fun applyOrUnlock() {
        if (!item.isUnlocked(this)) {
            Toast.makeText(this, getString(R.string.material_locked_wallpaper, getString(item.title)), Toast.LENGTH_SHORT).show()
            val preset = (item as? GravityItem.Preset)?.preset
            if (preset != null) {
                AnalyticsLogger.getInstance().logSeaLifeProOpen(this, preset.id)
                proFromPreset = preset.id
                purchaseLauncher.launch(Intent(this, PurchaseActivity::class.java))
            } else
                binding.unlockPanel.animate().scaleX(
                    1.04f,
                ).scaleY(1.04f).setDuration(120).withEndAction {
                    binding.unlockPanel.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
                }.start()
            return
        }

        // Marks the item in the store before the picker opens; wallpaperPickerLauncher's result
        // later commits or discards the store's pending changes.
        GravityPresetStore.unlockItem(this, item)
        launchLiveWallpaperPicker()
        App.skipOpenAd = true
    }

    private fun launchLiveWallpaperPicker() {
        // Snapshot taken before launching, so the result handler can tell whether this service
        // became the live wallpaper during the picker.
        wasLiveWallpaperActive = isLiveWallpaperActive()
        try {
            // Tries the picker preselected to this service first; if no activity handles it, falls
            // back to the generic live wallpaper chooser, and if that is missing too, discards
            // pending changes and shows a toast.
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                wallpaperComponent,
            )
            wallpaperPickerLauncher.launch(intent)
        } catch (_: ActivityNotFoundException) {
            try {
                wallpaperPickerLauncher.launch(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            } catch (_: ActivityNotFoundException) {
                GravityPresetStore.discardChanges(this)
                ToastHelper.show(this, R.string.wallpaper_not_support)
            }
        }
    }

    private fun isLiveWallpaperActive(): Boolean {
        // Any exception while querying WallpaperManager counts as not active.
        return runCatching { WallpaperManager.getInstance(this).wallpaperInfo?.component == wallpaperComponent }.getOrDefault(false)
    }

    private var wasLiveWallpaperActive = false

    private val wallpaperComponent: ComponentName by lazy {
        ComponentName(this, GravityFluidWallpaperService::class.java)
    }

    /**
     * Commits unless the picker returned a non-OK code and this wallpaper did not newly become
     * active. Example: canceled, inactive before, active now makes the condition false, so changes
     * commit; canceled and still inactive discards; canceled but already active before also
     * discards.
     */
    private val wallpaperPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK && (wasLiveWallpaperActive || !isLiveWallpaperActive())) {
                GravityPresetStore.discardChanges(this)
            } else {
                GravityPresetStore.commitChanges(this)
                setResult(RESULT_OK)
            }
        }

    private fun purchaseMaterialPack(productId: String) {
        // A product missing from both the observed map and PurchaseCache ends with a toast and no
        // purchase flow.
        val pack = findPack(productId) ?: run {
            ToastHelper.show(
                this, R.string.material_pack_unavailable,
            )
            return
        }
        launchPurchaseFlow(pack, object : BillingActivityLifeCycle.PurchaseFlowListener {
            override fun onPurchaseResult(billingResult: BillingResult, list: List<Purchase>?) {
                // Unlock state is read before and after refreshing owned packs, so the toast fires
                // only on a locked-to-unlocked change, not for items already owned or purchases
                // that did not unlock.
                val wasUnlocked = item.isUnlocked(this@GravityPreviewActivity)
                refreshProState()
                if (!wasUnlocked) {
                    val unlocked = item.isUnlocked(this@GravityPreviewActivity)
                    if (unlocked) {
                        Toast.makeText(this@GravityPreviewActivity, getString(R.string.material_unlocked, getString(item.title)), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onPurchaseFlowEnded() = Unit
        })
    }

    override fun getAdContainerId(): Int = -1

    override fun getContentView(): View = binding.root

    /**
     * Refreshes pro state at once, then keeps products in step with the observed map, treating a
     * null emission as empty.
     */
    override fun onProductsLoaded() {
        refreshProState()
        observeProducts().observe(this) { productMap ->
            products = productMap ?: emptyMap()
            updatePackUi()
        }
    }

    /**
     * Writes the pro flag to AppPrefs, refreshes owned packs, toggles the banner and redraws the
     * pack UI, in that order so updatePackUi sees the refreshed ownership.
     */
    private fun refreshProState() =
        AppPrefs.create(this).apply { isPro = isProUser() }
            .also { MaterialPackAccess.refreshOwnedPacks(this) }
            .also { binding.banner.isVisible = !isProUser() }
            .also { updatePackUi() }

    private fun findPack(productId: String?): ProductDetails? {
        productId ?: return null
        // Observed products take precedence over cached details for the same id.
        return products[productId] ?: PurchaseCache.getInstance()
            .getProductDetail(productId)
    }

    /**
     * Null when the product is unknown or has no one-time offer, which makes updatePackUi use the
     * no-price strings.
     */
    private fun getPriceText(productId: String?): String? =
        findPack(productId)?.oneTimePurchaseOfferDetails?.formattedPrice

    /**
     * The pro badge shows for any locked item; the unlock panel shows only for a locked Material
     * with a pack, and texts are filled only then.
     */
    private fun updatePackUi() {
        val unlocked = item.isUnlocked(this)
        binding.imgPro.isVisible = !unlocked
        val pack = (item as? GravityItem.Material)?.pack
        binding.unlockPanel.isVisible = !unlocked && pack != null
        if (pack == null || unlocked) return
        binding.tvUnlockTitle.text =
            getString(R.string.material_pack_title, getString(pack.title))
        binding.tvUnlockDesc.setText(pack.description)
        getPriceText(pack.productId)?.let {
            binding.btnBuyPack.text = getString(R.string.material_unlock_pack, it)
        } ?: run {
            binding.btnBuyPack.text = getString(R.string.material_unlock_pack_no_price)
        }
        getPriceText("pack_all_materials")?.let {
            binding.btnBuyBundle.text = getString(R.string.material_unlock_bundle, it)
        } ?: run {
            binding.btnBuyBundle.text = getString(R.string.material_unlock_bundle_no_price)
        }
    }

    // ==================== capture mode ====================

    /** Hides the chrome, fills the frame and saves a thumbnail once the scene has settled. */
    private fun startCapture() {
        // Background, dim, buttons and bottom bar are hidden, and the card loses its corner
        // radius.
        listOf(
            binding.imgBackground,
            binding.dim,
            binding.btnBack,
            binding.btnConfig,
            binding.bottomBar,
        ).forEach { it.isVisible = false }
        binding.cvContainer.radius = 0f
        val lp = binding.cvContainer.layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        // Fixed 9:16 frame pinned to the parent's top and bottom, replacing the sibling
        // constraints of the interactive layout.
        lp.dimensionRatio = "9:16"
        lp.topToBottom = ConstraintLayout.LayoutParams.UNSET
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        binding.cvContainer.layoutParams = lp

        val delay = intent.getLongExtra(EXTRA_CAPTURE_DELAY, DEFAULT_CAPTURE_DELAY_MS)
        // notReady becomes true the first time isSceneReady reads true; readyAt is stamped at the
        // first later poll where it reads false.
        var notReady = false
        var readyAt = 0L
        val startedAt = System.currentTimeMillis()
        // Polls about every 16 ms. With the default 3000 ms delay, a stamp at 4 s installs the
        // frame listener at 7 s; a stamp at 18 s hits the 20 s timeout first and finishes without
        // saving.
        val poller = object : Runnable {
            override fun run() {
                val now = System.currentTimeMillis()
                if (waterView.isSceneReady) notReady = true else if (notReady) {
                    if (readyAt == 0L) readyAt = now
                }
                if (readyAt != 0L && now - readyAt >= delay) {
                    // Returning without reposting ends polling; saveCapture then runs from the
                    // view's frame callback.
                    waterView.setOnFrameListener(this@GravityPreviewActivity::saveCapture)
                    return
                }
                if (now - startedAt > CAPTURE_TIMEOUT_MS) {
                    Log.w(TAG, "capture ${item.key}: timed out")
                    finish()
                    return
                }
                handler.postDelayed(this, 16)
            }
        }
        handler.post(poller)
    }

    private fun saveCapture(bitmap: Bitmap) {
        // Keeps the aspect ratio with integer math: 1080 x 1920 gives 1920 * 480 / 1080 = 853
        // rows.
        val targetHeight = bitmap.height * THUMB_WIDTH / bitmap.width
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, targetHeight, true)
        // The passed frame bitmap is recycled right after scaling, so the caller cannot use it
        // after this call.
        bitmap.recycle()
        val file = File(filesDir, "gravity_thumb/${item.key}.webp")
        file.parentFile?.mkdirs()
        // WEBP_LOSSY exists from API 30; older releases use the deprecated WEBP constant.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
        // Writes filesDir/gravity_thumb/<key>.webp; use closes the stream even if compress throws.
        file.outputStream().use { out -> thumb.compress(format, THUMB_QUALITY, out) }
        thumb.recycle()
        Log.i(TAG, "capture ${item.key}: saved ${file.absolutePath}")
        // runOnUiThread runs finish directly on the main thread and posts it from any other
        // thread.
        runOnUiThread { finish() }
    }

    // ==================== tilt hint ====================

    private fun scheduleHintCheck() {
        // Nothing is scheduled after three shows or while the view reports its sensor inactive.
        val appPrefs = AppPrefs.create(this)
        if (appPrefs.tiltHintShows >= MAX_HINT_SHOWS) return
        if (!waterView.isSensorActive) return

        binding.tiltHint.setOnClickListener {
            hideTiltHintAnimated()
        }

        // Polls every 100 ms on uptime. The hint appears once isSceneReady goes from true back to
        // false, or once 6 s pass; a scene that never reports ready shows it at about 6.1 s.
        val startTime = SystemClock.uptimeMillis()
        var hasBeenReady = false

        val runnable = object : Runnable {
            override fun run() {
                val ready = waterView.isSceneReady
                if (ready) hasBeenReady = true
                val elapsed = SystemClock.uptimeMillis() - startTime
                // Parsed as (hasBeenReady && !ready) || elapsed > HINT_TIMEOUT_MS; the show count
                // rises only when the hint is actually shown.
                if (hasBeenReady && !ready || elapsed > HINT_TIMEOUT_MS) {
                    appPrefs.tiltHintShows += 1
                    showTiltHintAnimated()
                    return
                }
                handler.postDelayed(this, 100)
            }
        }

        handler.post(runnable)
    }

    private fun showTiltHintAnimated() {
        binding.tiltHint.apply {
            alpha = 0f
            isVisible = true
            // Fades in over 250 ms; the phone icon then swings between -22 and 22 degrees every
            // 900 ms, reversing until hideTiltHint cancels it.
            animate().alpha(1f).setDuration(HINT_FADE_DURATION_MS).start()
        }

        val rotationAnim = ObjectAnimator.ofFloat(
            binding.imgTiltPhone, View.ROTATION,
            -TILT_ROTATION_DEGREES, TILT_ROTATION_DEGREES
        ).apply {
            duration = TILT_ANIMATION_DURATION_MS
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
        tiltAnimator = rotationAnim

        // Monitor tilt angle
        val initialAngle = getTiltDegrees()
        // The starting angle is null when the tilt vector is too short; TiltHintChecker then
        // measures from 0 degrees.
        handler.post(TiltHintChecker(binding.tiltHint, initialAngle))
    }

    private fun hideTiltHintAnimated() {
        val hint = binding.tiltHint
        // Only a visible hint fades out; the swing animator is cancelled when the fade ends.
        if (hint.isVisible) {
            hint.animate().alpha(0f).setDuration(HINT_FADE_DURATION_MS)
                .withEndAction { hideTiltHint() }
                .start()
        }
    }

    private fun hideTiltHint() {
        binding.tiltHint.isVisible = false
        tiltAnimator?.cancel()
        tiltAnimator = null
    }

    private fun getTiltDegrees(): Float? {
        val (x, y) = waterView.tiltVector
        // Vectors shorter than 0.3 (squared length 0.09) give no angle. Otherwise x = 0, y = -1
        // gives 0 degrees and x = 1, y = 0 gives 90.
        if (x * x + y * y < 0.09f) return null
        return Math.toDegrees(atan2(x, -y).toDouble()).toFloat()
    }

    // ==================== lifecycle ====================

    override fun onResume() {
        super.onResume()
        // waterView is unset when onCreate finished early on an unresolved item, hence this guard
        // here and in onPause and onDestroy.
        if (::waterView.isInitialized) waterView.onResume()
        // Insets padding is reapplied on each resume outside capture mode.
        if (!isCaptureMode) binding.root.applyInsetsPadding(left = false, right = false, consumeInsets = false)
        // The banner follows pro state on every resume, including after returning from the
        // purchase screen.
        binding.banner.isVisible = !isProUser()
    }

    override fun onPause() {
        super.onPause()
        if (::waterView.isInitialized) waterView.onPause()
    }

    override fun onDestroy() {
        tiltAnimator?.cancel()
        // A render already running still completes; showScene then sees isDestroyed and recycles
        // its bitmap.
        executor.shutdown()
        // A null token removes every pending runnable, ending the capture poller, hint scheduler
        // and TiltHintChecker.
        handler.removeCallbacksAndMessages(null)
        if (::waterView.isInitialized) waterView.stopSensor()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_PRO_FROM_PRESET, proFromPreset)
    }

    /**
     * While the hint is shown, hides it (and stops showing it again) once
     * the device is tilted past the threshold from its starting angle.
     */
    private inner class TiltHintChecker(
        private val layout: LinearLayout,
        private val initialAngle: Float?,
    ) : Runnable {
        /**
         * Reposts every 100 ms while the hint is visible; once a tap hides it, the next run ends
         * the loop. Moving more than 30 degrees from the start, e.g. 5 to 40, sets the count to
         * the maximum so the hint never returns.
         */
        override fun run() {
            if (layout.isVisible) {
                val angle = getTiltDegrees()
                if (angle != null && kotlin.math.abs(angle - (initialAngle ?: 0f)) > TILT_RESET_THRESHOLD_DEGREES) {
                    AppPrefs.create(this@GravityPreviewActivity).tiltHintShows = MAX_HINT_SHOWS
                    hideTiltHintAnimated()
                } else handler.postDelayed(this, 100)
            }
        }
    }

    private fun onTiltSeekbarChanged() {
        // Stores the multiplier for the current box, e.g. box 7 stores 2.0.
        GravityPresetStore.setTiltMultiplier(this, item, getTiltMultiplier())
    }

    private fun getTiltMultiplier(): Float {
        // Box value times 0.25 plus 0.25: box 0 is 0.25, box 3 is 1.0.
        return binding.sbFish.getValue() * TILT_STEP + TILT_STEP
    }

    private fun getTransparency(): Float {
        // Percent box value to a fraction: 35 becomes 0.35.
        return binding.sbClear.getValue() / 100f
    }

    private fun createSeekbarListener(onChanged: () -> Unit): BoxSeekbar.OnBoxedPointsChangeListener {
        return LevelSeekbarListener(onChanged)
    }

    private inner class LevelSeekbarListener(private val onChanged: () -> Unit) : BoxSeekbar.OnBoxedPointsChangeListener {
        /**
         * Value at touch start, compared on release to decide whether anything changed.
         */
        private var lastClickedLevel = 0
        override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {
            lastClickedLevel = boxedPoints?.getValue() ?: 0
        }

        override fun onPointsChanged(boxedPoints: BoxSeekbar?, progress: Int) =
            updateSeekbarLabel()

        /**
         * Only a release on a different value persists via onChanged and reloads the material;
         * labels were already updated during the drag.
         */
        override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) {
            if (boxedPoints?.getValue() != lastClickedLevel) {
                onChanged()
                updateWaterScene()
            }
        }
    }
}
