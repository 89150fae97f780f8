/*
 * Runs the custom wallpaper editor: a live FluidView preview with a slide-out panel whose sliders,
 * toggles and pagers edit one shared Config and Theme, plus a two-line text overlay whose text,
 * font, colour or texture and visibility are kept in AppPrefs. Each control changes config,
 * usually theme too, then calls applyFluidConfig, or applyFluidConfigReset for resolution changes.
 * onCreate must load the stored config and theme before setupPagers and syncUiWithConfig, because
 * the page listeners and sliders read and write those fields. Applying the wallpaper first
 * captures the text layer off the main thread, then walks a chain of system wallpaper intents.
 */
package com.lanbenix.fluidwallpaper.ui.custom

import android.Manifest
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import adapter.ConfigAdapter
import adapter.FontAdapter
import adapter.TextColorAdapter
import adapter.TextShaderAdapter
import audio.RecordingSampler
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.fluidwallpaper.App
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseActivity
import com.lanbenix.fluidwallpaper.engine.FluidView
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.FluidMaterial
import com.lanbenix.fluidwallpaper.model.Font
import com.lanbenix.fluidwallpaper.model.LongPressMode
import com.lanbenix.fluidwallpaper.model.TextColor
import com.lanbenix.fluidwallpaper.model.TextShader
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.view.BoxSeekbar
import com.lanbenix.fluidwallpaper.wallpaper.FluidWallpaperService
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import app.ui.binding.CustomActivityBinding
import dialog.SimplePermissionDialog
import app.wallpaper.util.enterFullScreen
import extensions.ToastHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import kotlin.math.roundToInt
import app.utils.ColorPaletteHelper
import utils.ConfigItemProvider
import app.utils.ConfigUtils
import utils.DisplayUtils
import app.utils.WindowInsetsHelper
import app.utils.FontProvider
import app.utils.TextColorProvider
import com.lanbenix.fluidwallpaper.model.ColorPalette
import io.reactivex.rxjava3.core.SingleObserver

/**
 * Acts as its own RecordingSampler listener. The nested page listeners hold this instance and
 * reach back into it to change config and theme.
 */
class CustomActivity : BaseActivity(), RecordingSampler.SampleListener {

    companion object {
        const val TAG = "Fluid MainActivity"
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val binding: CustomActivityBinding by lazy {
        CustomActivityBinding.inflate(layoutInflater)
    }

    /**
     * Created in onCreate with GestureListener and null before that, so onTouchEvent reaches it
     * through a safe call.
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * Assigned in onCreate; onPause and onResume check isInitialized before using it.
     */
    private lateinit var fluidView: FluidView
    /**
     * Only created once record permission is granted, either at start-up or after the permission
     * flow. Every use is guarded by isInitialized or preceded by createRecordingSampler.
     */
    private lateinit var recordingSampler: RecordingSampler

    private lateinit var fontAdapter: FontAdapter
    private lateinit var textColorAdapter: TextColorAdapter
    private lateinit var textShaderAdapter: TextShaderAdapter

    /**
     * Guards the TextWatcher. The begin*Edit methods clear it while they load the overlay text
     * into the edit field, so that setText does not echo back into the overlay, then set it again.
     */
    private var textEditing = false
    /**
     * Picks the overlay line that font, colour, shader and typed text go to: true for the main
     * text, false for the sub text.
     */
    private var primaryTextActive = true

    /**
     * Resource ids of the applied shaders and fonts, used to reselect list items when an editor
     * opens. Null means nothing was chosen in this session or restored from prefs.
     */
    private var primaryTextShaderId: Int? = null
    private var subTextShaderId: Int? = null

    private var primaryFontId: Int? = null
    private var subFontId: Int? = null

    /**
     * Mirror the two enable checkboxes; applyTextVisibility pushes them to the overlay and to
     * prefs.
     */
    private var primaryTextVisible: Boolean = false
    private var subTextVisible: Boolean = false


    /**
     * Working copies that every control edits. onCreate replaces config with the stored custom
     * config, and replaces theme with the parsed theme when a theme key is stored.
     */
    private var config: Config = Config()
    private var theme: Theme = ConfigUtils.instance.createDefaultTheme()

    /**
     * Palette loaded in onCreate. syncUiWithConfig copies it back into config.colors before it
     * picks the colour page from its size.
     */
    var colors: List<String> = emptyList()

    /**
     * Starts disabled; toggleConfigPanel enables it only while the panel is visible. Because it is
     * added to the dispatcher after the ad-and-finish callback, it takes priority while enabled,
     * so back closes the panel instead of leaving.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            toggleConfigPanel()
        }
    }

    private fun applyPrimaryFont(typeface: Typeface) {
        binding.customText.setTextFont(typeface)
    }

    private fun applySubFont(typeface: Typeface) {
        binding.customText.setSubTextFont(typeface)
    }

    /**
     * Runs on a worker thread started by restoreTextSettings. Any failure to load the stored font
     * id is logged and the current font stays. The result is posted to the UI thread because it
     * changes a view.
     */
    private fun loadPrimaryFont(appPrefs: AppPrefs) {
        val typeface = try {
            ResourcesCompat.getFont(
                this, appPrefs.customTextFont
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        typeface?.let {
            runOnUiThread {
                applyPrimaryFont(it)
            }
        }
    }

    /**
     * Same flow as loadPrimaryFont, for the sub-text font id.
     */
    private fun loadSubFont(appPrefs: AppPrefs) {
        val typeface = try {
            ResourcesCompat.getFont(
                this, appPrefs.customSubTextFont
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        typeface?.let {
            runOnUiThread {
                applySubFont(it)
            }
        }
    }

    /**
     * Result of the system wallpaper picker. Only RESULT_OK counts as applied: it broadcasts
     * action_start_wallpaper locally, turns auto change off and shows a toast. A cancelled picker
     * changes nothing.
     */
    private val wallpaperLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("action_start_wallpaper"))
            onWallpaperApplied()
            ToastHelper.show(this, R.string.applied_successfully)
        }
    }

    /**
     * On grant, the sampler is built if needed and recording starts. On denial, a snackbar offers
     * app settings and the beat switch goes back to position 0, so the switch matches the
     * recording state.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                if (!::recordingSampler.isInitialized) {
                    createRecordingSampler()
                }
                recordingSampler.startRecording()
            } else {
                showPermissionSnackbar()
                binding.swBeat.setCheckedTogglePosition(0)
            }
        }

    /**
     * A null uri means the user backed out, and nothing happens. The crop frame takes the screen's
     * aspect ratio only once the root has been laid out; before layout the size is 0 and the ratio
     * is left alone.
     */
    private var photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                binding.layoutCrop.cropImageView.setImageUriAsync(uri)
                if (binding.root.width > 0 && binding.root.height > 0) {
                    binding.layoutCrop.cropImageView.setAspectRatio(
                        binding.root.width, binding.root.height
                    )
                }
                showBackgroundEditor()
            }
        }

    /**
     * Skips the dialog when RECORD_AUDIO is already granted (0 is PERMISSION_GRANTED). Otherwise a
     * non-cancelable dialog either launches the system request or, on deny, turns the beat switch
     * back off.
     */
    private fun requestRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == 0) {
            if (!::recordingSampler.isInitialized) {
                createRecordingSampler()
            }
            recordingSampler.startRecording()
            return
        }
        SimplePermissionDialog.with(this)
            .setCancelable(false)
            .setOnAllowListener {
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            .setOnDenyListener {
                binding.swBeat.setCheckedTogglePosition(0)
            }
            .show()
    }

    /**
     * Opens this app's system details page in a new task, then sets App.skipOpenAd.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        App.skipOpenAd = true
    }

    /**
     * With save true, the cropped bitmap is shown at once and written to storage on a background
     * thread so the UI does not wait. A null crop result skips both. The crop layer is hidden in
     * every case, so false acts as cancel.
     */
    private fun applyBackgroundImage(save: Boolean) {
        if (save) {
            binding.layoutCrop.cropImageView.getCroppedImage()?.let { bitmap ->
                fluidView.setBackgroundBitmap(bitmap)
                Thread {
                    saveBackgroundBitmap(bitmap)
                }.start()
            }
        }
        binding.layoutCrop.container.visibility = View.GONE
    }

    private fun showBackgroundEditor() {
        binding.layoutCrop.container.visibility = View.VISIBLE
    }

    private fun saveBackgroundBitmap(bitmap: Bitmap) {
        ConfigUtils.instance.saveCustomBackground(this, bitmap)
    }

    /** Choosing a wallpaper by hand turns off automatic theme changes, as on the theme screens. */
    private fun onWallpaperApplied() {
        AppPrefs.create(this).isAutoChange = false
    }

    /**
     * The activity receives the samples through onVolumeChanged, and setInterval(100) sets how
     * often the sampler reports. Recording does not start here.
     */
    private fun createRecordingSampler() {
        recordingSampler = RecordingSampler(this)
        recordingSampler.setListener(this)
        recordingSampler.setInterval(100)
    }

    /**
     * Switches between panel open (bottom buttons hidden, back-arrow icon) and panel closed. Any
     * visibility other than INVISIBLE, GONE included, counts as open and gets closed. The animated
     * icon is started after it is set.
     */
    private fun toggleConfigPanel() {
        if (binding.configView.visibility == View.INVISIBLE) {
            binding.configView.visibility = View.VISIBLE
            binding.lnBottomButton.visibility = View.GONE
            binding.btnConfig.setImageResource(R.drawable.avd_config_to_back)
        } else {
            binding.configView.visibility = View.INVISIBLE
            binding.lnBottomButton.visibility = View.VISIBLE
            binding.btnConfig.setImageResource(R.drawable.avd_back_to_config)
        }

        (binding.btnConfig.drawable as? Animatable)?.start()

        backPressedCallback.isEnabled = binding.configView.visibility == View.VISIBLE
    }

    /**
     * Long snackbar whose Settings action calls openAppSettings.
     */
    private fun showPermissionSnackbar() {
        Snackbar.make(
            binding.root, getString(R.string.go_to_setting_permission), Snackbar.LENGTH_LONG
        ).apply {
            setAction(R.string.settings) {
                openAppSettings()
            }
            show()
        }
    }

    /**
     * Pushes config into every control. It must run after setupPagers, because setting currentItem
     * can fire the page listeners, which write the choice back into config and apply it. Values
     * outside the listed sizes leave a pager on its current page.
     */
    private fun syncUiWithConfig() {
        // Theo vị trí ViewPager
        when (config.dyeResolution) {
            128 -> binding.pagerQuality.currentItem = 0
            256 -> binding.pagerQuality.currentItem = 1
            512 -> binding.pagerQuality.currentItem = 2
            1024 -> binding.pagerQuality.currentItem = 3
        }

        when (config.simResolution) {
            32 -> binding.pagerSim.currentItem = 0
            64 -> binding.pagerSim.currentItem = 1
            128 -> binding.pagerSim.currentItem = 2
            256 -> binding.pagerSim.currentItem = 3
        }

        when (config.backgroundMode) {
            BackgroundMode.DEFAULT -> binding.pagerBackground.currentItem = 0
            BackgroundMode.TRANSPARENT -> binding.pagerBackground.currentItem = 1
            BackgroundMode.COLOR -> binding.pagerBackground.currentItem = 2
            BackgroundMode.IMAGE -> binding.pagerBackground.currentItem = 3
        }

        when (config.longPressMode) {
            LongPressMode.STREAM_SOURCE -> binding.pagerLongPress.currentItem = 0
            LongPressMode.TWO_WAY_BLOWER -> binding.pagerLongPress.currentItem = 1
            LongPressMode.ROTATING_BLOWER -> binding.pagerLongPress.currentItem = 2
            LongPressMode.OPPOSITE_BLOWER -> binding.pagerLongPress.currentItem = 3
            LongPressMode.SOURCE -> binding.pagerLongPress.currentItem = 4
            LongPressMode.SINK -> binding.pagerLongPress.currentItem = 5
            LongPressMode.SOURCE_SINK -> binding.pagerLongPress.currentItem = 6
        }

        // Sliders
        binding.sbDissipation.setValue((config.densityDissipation / 4f * 1000).roundToInt())
        // Same 0–4 scale as dissipation and radius: the value divided by 4, times 1000, gives
        // points, so 1.0 becomes 250 points. This is the inverse of the listeners in
        // setupControls.
        binding.sbViscosity.setValue((config.velocityDissipation / 4f * 1000).roundToInt())
        binding.sbRadius.setValue((config.splatRadius / 4f * 1000).roundToInt())
        // Gravity uses a 0–320 range instead, so a strength of 160 maps to 500 points.
        binding.sbGravity.setValue((config.gravityStrength / 320f * 1000).roundToInt())
        highlightMaterial(config.fluidMaterial)
        binding.sbVorticity.apply {
            // Curl above 50 cannot be shown on the 0–100 vorticity slider, so the slider is dimmed
            // and disabled and that curl is never overwritten here. At 50 or below the listener is
            // attached here; for example, curl 30 becomes 60 points.
            if (config.curl <= 50) {
                setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
                    override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                        // Inverse of the setValue below: 60 points give curl 30, and the label
                        // shows it rounded.
                        val curl = (points / 100f) * 50
                        binding.tvVorticity.text = curl.roundToInt().toString()
                        config.curl = curl
                        theme.viscosity = curl
                        applyFluidConfig()
                    }

                    override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
                    override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
                })
                setValue(((config.curl / 50 * 100)).roundToInt())
            } else {
                alpha = 0.5f
                binding.tvVorticityLabel.alpha = 0.5f
                binding.tvVorticity.alpha = 0.5f
                isEnabled = false
            }
        }
        // Toggles
        binding.swBloom.setCheckedTogglePosition(if (config.bloom) 1 else 0)
        binding.swSunrays.setCheckedTogglePosition(if (config.sunrays) 1 else 0)
        binding.swColorful.setCheckedTogglePosition(if (config.colorful) 1 else 0)
        binding.swStars.setCheckedTogglePosition(if (config.star) 1 else 0)
        // Auto run only shows as on when the stored flag is set and the purchase flag is true.
        // Otherwise the switch shows position 0 whatever config holds.
        binding.swAuto.setCheckedTogglePosition(if (config.isAutoRun == true && AdsConstant.isPurchased == true) 1 else 0)

        // Background color
        binding.cardViewBackgroundColor.setCardBackgroundColor(
            Color.parseColor(config.backgroundColor)
        )

        // Cập nhật lại palette
        config.colors = colors

        // The page index follows the palette size: 1 colour gives page 1, 2 colours give page 2,
        // and none or more than two give page 0. This relies on getColorItems listing its pages in
        // that order. The selected page's listener then restores the slider hues from
        // config.colors.
        binding.pagerColor.currentItem = when (config.colors.size) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    /**
     * Each pager gets a ConfigAdapter of items from ConfigItemProvider, a listener that writes the
     * chosen value into config, and an arrow control attached to it. The listeners exist before
     * syncUiWithConfig moves the pagers, so the first selection goes through them too.
     */
    private fun setupPagers() {
        val qualityAdapter = ConfigAdapter()
        qualityAdapter.setItems(ConfigItemProvider.getDyeResolutionItems(this))
        binding.pagerQuality.adapter = qualityAdapter
        binding.pagerQuality.registerOnPageChangeCallback(DyeResolutionPageListener(qualityAdapter, this))
        binding.pagerArrowQuality.attachViewPager(binding.pagerQuality)

        val simAdapter = ConfigAdapter()
        simAdapter.setItems(ConfigItemProvider.getSimResolutionItems(this))
        binding.pagerSim.adapter = simAdapter
        binding.pagerSim.registerOnPageChangeCallback(SimResolutionPageListener(simAdapter, this))
        binding.pagerArrowSim.attachViewPager(binding.pagerSim)

        val backgroundAdapter = ConfigAdapter()
        backgroundAdapter.setItems(ConfigItemProvider.getBackgroundModeItems(this))
        binding.pagerBackground.adapter = backgroundAdapter
        binding.pagerBackground.registerOnPageChangeCallback(BackgroundModePageListener(backgroundAdapter, this))
        binding.pagerArrowBackground.attachViewPager(binding.pagerBackground)

        val longPressAdapter = ConfigAdapter()
        longPressAdapter.setItems(ConfigItemProvider.getLongPressModeItems(this))
        binding.pagerLongPress.adapter = longPressAdapter
        binding.pagerLongPress.registerOnPageChangeCallback(LongPressModePageListener(longPressAdapter, this))
        binding.pagerArrowLongPress.attachViewPager(binding.pagerLongPress)

        val colorAdapter = ConfigAdapter()
        colorAdapter.setItems(ConfigItemProvider.getColorItems(this))
        binding.pagerColor.adapter = colorAdapter
        binding.pagerColor.registerOnPageChangeCallback(ColorPalettePageListener(colorAdapter, this))
        binding.pagerArrowColor.attachViewPager(binding.pagerColor)
    }

    /**
     * Pushes config and theme to the fluid view with the reset flag false. Every control except
     * the two resolution pagers uses this.
     */
    private fun applyFluidConfig() {
        fluidView.applyConfigAndTheme(this, config, theme, false)
    }

    /**
     * Same call with the reset flag true, used when the sim or dye resolution changes.
     */
    private fun applyFluidConfigReset() {
        fluidView.applyConfigAndTheme(this, config, theme, true)
    }

    /**
     * Loads the typeface off the UI thread; position is not used.
     */
    private fun onFontSelected(font: Font, position: Int) {
        Thread {
            loadFontTypeface(font)
        }.start()
    }

    /**
     * Only Resources.NotFoundException is caught. In that case typeface stays null and nothing is
     * applied, so an unknown font id leaves the text as it was.
     */
    private fun loadFontTypeface(font: Font) {
        var typeface: Typeface? = null
        try {
            typeface = ResourcesCompat.getFont(
                this, font.resId
            )
        } catch (e: Resources.NotFoundException) {
        }

        typeface?.let {
            runOnUiThread {
                applyFontSelection(it, font)
            }
        }
    }

    /**
     * Applies the font to the line being edited and stores its id in two places: in memory, to
     * reselect it in the list, and in prefs, for restoreTextSettings.
     */
    private fun applyFontSelection(typeface: Typeface, font: Font) {
        if (primaryTextActive) {
            binding.customText.setTextFont(typeface)
            primaryFontId = font.resId
            AppPrefs.FACTORY.create(this).customTextFont = font.resId
        } else {
            binding.customText.setSubTextFont(typeface)
            subFontId = font.resId
            AppPrefs.FACTORY.create(this).customSubTextFont = font.resId
        }
    }

    private fun loadFontList() {
        val fonts = FontProvider.getFonts(this)
        runOnUiThread {
            updateFontAdapter(fonts)
        }
    }

    private fun updateFontAdapter(fonts: List<Font>) {
        fontAdapter.setFonts(fonts)
    }

    /**
     * A plain colour replaces any texture. The shader is cleared on the view and stored as -1,
     * which restoreTextSettings reads as no shader, and the shader list loses its selection.
     * position and isColor are not used.
     */
    private fun onTextColorSelected(color: TextColor, position: Int, isColor: Boolean) {
        if (primaryTextActive) {
            binding.customText.textColor = color.color
            binding.customText.textShader = null
            val appPrefs = AppPrefs.FACTORY
            appPrefs.create(this).customTextColor = color.color
            appPrefs.create(this).customTextShader = -1
        } else {
            binding.customText.subTextColor = color.color
            binding.customText.subTextShader = null
            val appPrefs = AppPrefs.FACTORY
            appPrefs.create(this).customSubTextColor = color.color
            appPrefs.create(this).customSubTextShader = -1
        }
        textShaderAdapter.clearSelection()
    }

    /**
     * The chosen texture is decoded, scaled to 100×100 and tiled on both axes, so it repeats
     * across text of any size. Choosing a shader clears the colour list's selection, the reverse
     * of onTextColorSelected; the stored colour pref is left as it is.
     */
    private fun onTextShaderSelected(textShader: TextShader, position: Int, isShader: Boolean) {
        val bitmap = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(
                resources, textShader.resId
            ), 100, 100, true
        )
        val textShaderShader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        if (primaryTextActive) {
            binding.customText.textShader = textShaderShader
            primaryTextShaderId = textShader.resId
            AppPrefs.FACTORY.create(this).customTextShader = textShader.resId
        } else {
            binding.customText.subTextShader = textShaderShader
            subTextShaderId = textShader.resId
            AppPrefs.FACTORY.create(this).customSubTextShader = textShader.resId
        }
        textColorAdapter.clearSelection()
    }

    /**
     * The font list is built on a worker thread and handed to the adapter on the UI thread by
     * loadFontList. The colour and shader lists are built inline.
     */
    fun setupAdapters() {
        fontAdapter = FontAdapter { font, position ->
            onFontSelected(font, position)
        }
        binding.layoutTextEdit.tvFont.adapter = fontAdapter
        Thread { loadFontList() }.start()

        val colors = TextColorProvider.getTextColors(this)
        textColorAdapter = TextColorAdapter(colors) { color, position, isItemColor ->
            onTextColorSelected(color, position, isItemColor)
        }
        binding.layoutTextEdit.tvTextColor.adapter = textColorAdapter

        val textShaders = TextColorProvider.textureShaders
        textShaderAdapter = TextShaderAdapter(textShaders) { textShader, position, isShader ->
            onTextShaderSelected(textShader, position, isShader)
        }
        binding.layoutTextEdit.tvTextShader.adapter = textShaderAdapter
    }

    /**
     * Fills the overlay and the two edit buttons from prefs. When a stored string is empty, it
     * writes the default, "Text" or "Sub text", back to prefs. Tapping either overlay line or its
     * button opens the editor for that line.
     */
    fun setupTextViews() {
        val appPrefs = AppPrefs.FACTORY
        val prefs = appPrefs.create(this)
        if (prefs.customText.isEmpty()) {
            binding.customText.text = "Text"
            binding.btnText.text = "Text"
            prefs.customText = "Text"
        } else {
            binding.customText.text = prefs.customText
            binding.btnText.text = prefs.customText
        }
        if (prefs.customSubText.isEmpty()) {
            binding.customText.subText = "Sub text"
            binding.btnSubText.text = "Sub text"
            prefs.customSubText = "Sub text"
        } else {
            binding.customText.subText = prefs.customSubText
            binding.btnSubText.text = prefs.customSubText
        }

        binding.customText.onTextInsideClickListener = {
            beginPrimaryTextEdit()
        }
        binding.customText.onSubTextInsideClickListener = {
            beginSubTextEdit()
        }

        binding.btnText.setOnClickListener {
            beginPrimaryTextEdit()
        }
        binding.btnSubText.setOnClickListener {
            beginSubTextEdit()
        }

        binding.layoutTextEdit.btnClose.setOnClickListener {
            finishTextEdit()
        }

        binding.layoutTextEdit.edtText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Typed text goes straight to the active line and its button, but it only reaches
                // prefs in finishTextEdit.
                if (!textEditing) return
                if (primaryTextActive) {
                    binding.customText.text = s.toString()
                    binding.btnText.text = s.toString()
                } else {
                    binding.customText.subText = s.toString()
                    binding.btnSubText.text = s.toString()
                }
            }
        })

        // Checkbox changes are saved at once through applyTextVisibility.
        binding.layoutTextEdit.cbEnableText.setOnCheckedChangeListener { _, isChecked ->
            primaryTextVisible = isChecked
            applyTextVisibility()
        }

        binding.layoutTextEdit.cbEnableSubText.setOnCheckedChangeListener { _, isChecked ->
            subTextVisible = isChecked
            applyTextVisibility()
        }

        // Read after the listeners are attached; applyTextVisibility then writes the same values
        // back to prefs.
        primaryTextVisible = appPrefs.create(this).isCustomTextEnabled
        subTextVisible = appPrefs.create(this).isCustomSubTextEnabled

        applyTextVisibility()
    }

    /**
     * Overlay and prefs are updated together, so the stored flags always match what is shown.
     */
    fun applyTextVisibility() {
        binding.customText.setTextVisible(primaryTextVisible)
        binding.customText.setSubTextVisible(subTextVisible)
        AppPrefs.FACTORY.create(this).isCustomTextEnabled = primaryTextVisible
        AppPrefs.FACTORY.create(this).isCustomSubTextEnabled = subTextVisible
    }

    /**
     * textEditing stays false while the field is filled from the overlay, so the TextWatcher
     * ignores that setText. It becomes true afterwards, so typing edits the main line. This path
     * passes 1 to setActiveTextView, beginSubTextEdit passes 2 and finishTextEdit passes 0.
     */
    private fun beginPrimaryTextEdit() {
        textEditing = false
        binding.layoutTextEdit.root.visibility = View.VISIBLE
        binding.btnWallpaper.visibility = View.INVISIBLE
        binding.customText.setActiveTextView(1)
        binding.layoutTextEdit.edtText.setText(binding.customText.text)

        primaryTextActive = true
        textEditing = true
        // restore shader
        val currentShader = binding.customText.textShader
        // A shader only counts when the view has one and its id is known. Otherwise the colour
        // list is reselected from the current text colour.
        if (currentShader != null && primaryTextShaderId != null) {
            textShaderAdapter.selectByResId(primaryTextShaderId!!)
        } else {
            textColorAdapter.selectByColor(binding.customText.textColor)
        }

        if (primaryFontId != null) {
            fontAdapter.selectByResId(primaryFontId!!)
        }

        // Opening the editor forces the line visible. Setting isChecked below fires the checkbox
        // listener when the state changes, and that saves the visibility. Only this line's
        // checkbox is shown.
        primaryTextVisible = true

        binding.layoutTextEdit.cbEnableText.apply {
            isChecked = true
            visibility = View.VISIBLE
        }
        binding.layoutTextEdit.cbEnableSubText.visibility = View.GONE
    }

    /**
     * Mirror of beginPrimaryTextEdit for the sub line: primaryTextActive becomes false,
     * setActiveTextView gets 2 and only the sub-text checkbox is shown.
     */
    private fun beginSubTextEdit() {
        textEditing = false
        binding.layoutTextEdit.root.visibility = View.VISIBLE
        binding.btnWallpaper.visibility = View.INVISIBLE
        binding.customText.setActiveTextView(2)
        binding.layoutTextEdit.edtText.setText(binding.customText.subText)

        primaryTextActive = false
        textEditing = true
        // restore shader
        val currentShader = binding.customText.subTextShader
        if (currentShader != null && subTextShaderId != null) {
            textShaderAdapter.selectByResId(subTextShaderId!!)
        } else {
            textColorAdapter.selectByColor(binding.customText.subTextColor)
        }

        if (subFontId != null) {
            fontAdapter.selectByResId(subFontId!!)
        }
        subTextVisible = true

        binding.layoutTextEdit.cbEnableSubText.apply {
            isChecked = true
            visibility = View.VISIBLE
        }
        binding.layoutTextEdit.cbEnableText.visibility = View.GONE
    }

    /**
     * Closes the editor, hides the keyboard and passes 0 to setActiveTextView, then saves the text
     * of both lines. This is the only point where typed text reaches prefs.
     */
    private fun finishTextEdit() {
        hideKeyboard(binding.layoutTextEdit.edtText)
        binding.layoutTextEdit.root.visibility = View.GONE
        binding.btnWallpaper.visibility = View.VISIBLE

        binding.customText.setActiveTextView(0)

        val appPrefs = AppPrefs.FACTORY.create(this)

        appPrefs.customText = binding.customText.text.toString()

        appPrefs.customSubText = binding.customText.subText.toString()
    }

    /**
     * Wires every control in the panel. Each slider listener turns points into the physical value,
     * shows it, stores it in config and usually theme, then applies. This runs in onCreate before
     * the stored config is loaded.
     */
    private fun setupControls() {
        Glide.with(this).load(R.drawable.preview_background).into(binding.imgBackground)

        // Sliders
        binding.sbDissipation.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                // Points to a 0–4 value: 250 points give 1.0, and the label shows the raw float,
                // for example "1.0".
                val dissipation = (points / 1000f) * 4
                binding.tvDissipation.text = dissipation.toString()
                config.densityDissipation = dissipation
                theme.density = dissipation
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
        })

        binding.sbViscosity.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                // Same 0–4 mapping, stored as velocityDissipation in config and velocity in theme.
                val viscosity = (points / 1000f) * 4
                binding.tvVicosity.text = viscosity.toString()
                config.velocityDissipation = viscosity
                theme.velocity = viscosity
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
        })

        binding.sbRadius.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                // Same 0–4 mapping, stored as splatRadius and theme.radius.
                val radius = (points / 1000f) * 4
                binding.tvRadius.text = radius.toString()
                config.splatRadius = radius
                theme.radius = radius
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
        })

        binding.sbGravity.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                // 0–320 range: 500 points give 160.0, shown rounded as "160". Only config receives
                // gravity; no theme field is set here.
                val gravity: Float = ((points / 1000f) * 320f)
                binding.tvGravity.text = gravity.roundToInt().toString()
                config.gravityStrength = gravity
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}

            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}

        })

        // Material buttons
        binding.btnMaterialWater.setOnClickListener { applyMaterial("water") }
        // Each material button goes through applyMaterial, which also moves the sliders and
        // highlights the button.
        binding.btnMaterialMercury.setOnClickListener { applyMaterial("mercury") }
        binding.btnMaterialHoney.setOnClickListener { applyMaterial("honey") }

        // Toggles
        binding.swBloom.setOnToggleSwitchChangeListener { position, _ ->
            config.bloom = position != 0
            // Bloom only lives in config; theme is not touched. For every toggle, position 0 means
            // off.
            applyFluidConfig()
        }

        binding.swSunrays.setOnToggleSwitchChangeListener { position, _ ->
            config.sunrays = position != 0
            applyFluidConfig()
        }

        binding.swColorful.setOnToggleSwitchChangeListener { position, _ ->
            config.colorful = position != 0
            theme.colorful = position != 0
            applyFluidConfig()
        }

        binding.swBeat.setOnToggleSwitchChangeListener { position, _ ->
            if (position != 0) {
                // Turning beat on goes through the permission flow, which may reset the switch.
                // Turning it off stops the sampler only if one was created.
                requestRecordPermission()
            } else {
                if (::recordingSampler.isInitialized) {
                    recordingSampler.stopRecording()
                }
            }
        }

        binding.swStars.setOnToggleSwitchChangeListener { position, _ ->
            config.star = position != 0
            theme.star = position != 0
            applyFluidConfig()
        }

        binding.swAuto.setOnToggleSwitchChangeListener { position, _ ->
            if (AdsConstant.isPurchased == false && position != 0) {
                // Without a purchase the switch cannot stay on: the purchase screen opens and the
                // switch goes back to 0. Turning it off is always allowed.
                startActivity(Intent(this, PurchaseActivity::class.java))
                binding.swAuto.setCheckedTogglePosition(0)
            } else {
                config.isAutoRun = position != 0
                theme.isAutoRun = position != 0
                applyFluidConfig()
            }
        }

        // Buttons
        binding.btnWallpaper.setOnClickListener {
            // The flag is set before the capture, so it is stored even if capturing fails. The
            // text overlay is captured on the IO scheduler; the result value is dropped and only
            // completion matters.
            AppPrefs.FACTORY.create(this).isCustomWallpaper = true
            ConfigUtils.instance.captureForeground(this, binding.customText)
                .ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    // Hands the subscription to addDisposable from the base activity.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // Runs on the main thread after the capture completes; the picker only opens
                    // on success.
                    override fun onComplete() {
                        launchWallpaperPicker()
                    }

                    // On error only the stack trace is printed and the picker does not open.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
        }

        binding.btnPickImage.setOnClickListener {
            // The photo picker is limited to images. The result goes to photoPickerLauncher, which
            // opens the crop layer.
            photoPickerLauncher.launch(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build()
            )
        }

        binding.btnPickColor.setOnClickListener {
            ColorPickerDialog.Builder(this).setTitle(getString(R.string.pick_color))
                .setPreferenceName(getString(R.string.pick_color))
                .setPositiveButton(getString(R.string.choose), ColorEnvelopeListener { envelope, _ ->
                    val hexCode = envelope.hexCode
                    // A "#" is put in front of the envelope's hex code so that Color.parseColor in
                    // syncUiWithConfig can read it back later. Config and theme store the same
                    // string.
                    config.backgroundColor = "#$hexCode"
                    theme.backgroundColor = "#$hexCode"
                    applyFluidConfig()
                    binding.cardViewBackgroundColor.setCardBackgroundColor(envelope.color)
                }).setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .attachAlphaSlideBar(false).attachBrightnessSlideBar(true).setBottomSpace(12)
                .show()
        }

        // Done keeps the crop as the background; close discards it.
        binding.layoutCrop.btnCropDone.setOnClickListener { applyBackgroundImage(true) }
        binding.layoutCrop.btnCropClose.setOnClickListener { applyBackgroundImage(false) }

        // This back button finishes directly, without the interstitial shown on the system back
        // path.
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Double color sliders
        binding.sbDoubleColor1.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            // Hue from points: 500 points give 180°, shown as "0.50". The other slider's current
            // value supplies the second colour, so the pair is always rebuilt from both sliders
            // and written as hex to config and theme.
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                val hue = (points / 1000f) * 360f
                binding.tvDoubleColor1.text = (hue / 360f).let { String.format(Locale.US, "%.2f", it) }
                // Saturation and value are fixed at 1, so only the hue varies; 180° gives cyan.
                val color1 = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
                val color2 = Color.HSVToColor(floatArrayOf((binding.sbDoubleColor2.getValue() / 1000f) * 360f, 1f, 1f))
                binding.colorPalette.setColors(listOf(color1, color2))
                config.colors = listOf(ColorPaletteHelper.toHexColor(color1), ColorPaletteHelper.toHexColor(color2))
                theme.colors = listOf(ColorPaletteHelper.toHexColor(color1), ColorPaletteHelper.toHexColor(color2))
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
        })

        binding.sbDoubleColor2.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            // Mirror of the first slider with the roles swapped; the list order stays colour 1,
            // then colour 2.
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                val hue = (points / 1000f) * 360f
                binding.tvDoubleColor2.text = (hue / 360f).let {String.format(Locale.US, "%.2f", it) }

                val color1 = Color.HSVToColor(floatArrayOf((binding.sbDoubleColor1.getValue() / 1000f) * 360f, 1f, 1f))
                val color2 = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))

                binding.colorPalette.setColors(listOf(color1, color2))
                config.colors = listOf(ColorPaletteHelper.toHexColor(color1), ColorPaletteHelper.toHexColor(color2))
                theme.colors = listOf(ColorPaletteHelper.toHexColor(color1), ColorPaletteHelper.toHexColor(color2))
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}

        })

        // Single color slider
        binding.sbSingleColor.setOnBoxedPointsChangeListener(object : BoxSeekbar.OnBoxedPointsChangeListener {
            // One hue gives a one-colour palette, and syncUiWithConfig later maps a list of size 1
            // to page 1.
            override fun onPointsChanged(boxedSeekbar: BoxSeekbar?, points: Int) {
                val hue = (points / 1000f) * 360f
                binding.tvSingleColor.text = (hue / 360f).let { String.format(Locale.US, "%.2f", it) }

                val color = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))

                binding.colorPalette.setColors(listOf(color))
                config.colors = listOf(ColorPaletteHelper.toHexColor(color))
                theme.colors = listOf(ColorPaletteHelper.toHexColor(color))
                applyFluidConfig()
            }

            override fun onStartTrackingTouch(boxedSeekbar: BoxSeekbar?) {}
            override fun onStopTrackingTouch(boxedSeekbar: BoxSeekbar?) {}

        })
    }

    /**
     * Reapplies the saved text styling; -1 in each pref means not set. Colours apply at once and
     * fonts load on worker threads. Shaders are rebuilt the same way as in onTextShaderSelected,
     * and a resource that fails to decode is skipped.
     */
    fun restoreTextSettings() {
        val appPrefs = AppPrefs.FACTORY.create(this)
        if (appPrefs.customTextColor != -1) {
            binding.customText.textColor = appPrefs.customTextColor
        }

        if (appPrefs.customSubTextColor != -1) {
            binding.customText.subTextColor = appPrefs.customSubTextColor
        }

        // The id is recorded before the async load, so the font list can be reselected even if
        // loading fails.
        if (appPrefs.customTextFont != -1) {
            primaryFontId = appPrefs.customTextFont
            Thread { loadPrimaryFont(appPrefs) }.start()
        }

        if (appPrefs.customSubTextFont != -1) {
            subFontId = appPrefs.customSubTextFont
            Thread { loadSubFont(appPrefs) }.start()
        }

        if (appPrefs.customTextShader != -1) {
            primaryTextShaderId = appPrefs.customTextShader
            BitmapFactory.decodeResource(
                resources,
                appPrefs.customTextShader
            )?.let { bitmap ->
                Bitmap.createScaledBitmap(
                    bitmap, 100, 100, true
                ).let { bitmap ->
                    BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).let {
                        binding.customText.textShader = it
                    }
                }
            }
        }

        if (appPrefs.customSubTextShader != -1) {
            subTextShaderId = appPrefs.customSubTextShader
            BitmapFactory.decodeResource(
                resources,
                appPrefs.customSubTextShader
            )?.let { bitmap ->
                Bitmap.createScaledBitmap(
                    bitmap, 100, 100, true
                ).let { bitmap ->
                    BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).let {
                        binding.customText.subTextShader = it
                    }
                }
            }
        }
    }

    /**
     * FluidMaterial.applyTo rewrites config for the named material. The sliders are then moved
     * with the same scales as syncUiWithConfig. The radius slider is not moved, and vorticity only
     * moves when curl is at most 50. Theme fields are not updated here.
     */
    fun applyMaterial(material: String) {
        FluidMaterial.applyTo(config, material)
        binding.sbDissipation.setValue((config.densityDissipation / 4 * 1000).roundToInt())
        binding.sbViscosity.setValue((config.velocityDissipation / 4 * 1000).roundToInt())
        binding.sbGravity.setValue((config.gravityStrength / 320 * 1000).roundToInt())
        if (config.curl <= 50) {
            binding.sbVorticity.setValue(((config.curl / 50 * 100)).roundToInt())
        }
        highlightMaterial(material)
        applyFluidConfig()
    }

    /**
     * The selected button is fully opaque and the others are at 40%. A name that matches none of
     * them dims all three.
     */
    fun highlightMaterial(name: String) {
        binding.btnMaterialWater.alpha = if (name == "water") 1f else 0.4f
        binding.btnMaterialMercury.alpha = if (name == "mercury") 1f else 0.4f
        binding.btnMaterialHoney.alpha = if (name == "honey") 1f else 0.4f
    }

    /**
     * Clearing focus first also stops dispatchTouchEvent from hiding the keyboard again, because
     * it checks hasFocus.
     */
    fun hideKeyboard(view: View) {
        view.clearFocus()
        WindowCompat.getInsetsController(window, view).hide(WindowInsetsCompat.Type.ime())
    }

    /**
     * First tries the live-wallpaper preview with FluidWallpaperService preselected, then the
     * generic live wallpaper chooser, then one more custom action. Each is tried only when the one
     * before has no handler; if none has, the toast shows R.string.wallpaper_not_support. All
     * three go through wallpaperLauncher, so RESULT_OK is handled the same way.
     */
    fun launchWallpaperPicker() {
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(this, FluidWallpaperService::class.java)
        )

        try {
            wallpaperLauncher.launch(intent)
        } catch (_: ActivityNotFoundException) {
            try {
                val fallback = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                wallpaperLauncher.launch(fallback)
            } catch (_: ActivityNotFoundException) {
                try {
                    val nookIntent = Intent()
                    nookIntent.setAction("com.bn.nook.CHANGE_WALLPAPER")
                    wallpaperLauncher.launch(nookIntent)
                } catch (_: ActivityNotFoundException) {
                    ToastHelper.show(this, R.string.wallpaper_not_support)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        gestureDetector = GestureDetector(this, GestureListener())

        enterFullScreen()

        // This ad-then-finish callback is added first. backPressedCallback is added after it and
        // takes priority whenever it is enabled.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    InterstitialAdManager.getInstance().showAd(this@CustomActivity) {
                        finish()
                    }
                }
            }
        )

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // System-bar padding is applied to the bottom buttons, the two top corner buttons and the
        // side edges of the panel, each on the listed edges.
        WindowInsetsHelper.addInsetPadding(
            binding.lnBottomButton,
            applyBottom = true,
            applyRight = true,
            applyLeft = true
        )

        WindowInsetsHelper.addInsetPadding(
            binding.btnConfig,
            applyTop = true,
            applyRight = true
        )

        WindowInsetsHelper.addInsetPadding(
            binding.btnBack,
            applyTop = true,
            applyLeft = true
        )

        WindowInsetsHelper.addInsetPadding(
            binding.configView,
            applyRight = true,
            applyLeft = true
        )

        // Lets the text edit layout respond to keyboard insets.
        DisplayUtils.applyImeInsets(binding.layoutTextEdit.root)

        // The fluid view must exist before setupControls and before the stored config is applied
        // to it.
        fluidView = FluidView(this)
        binding.container.addView(fluidView)

        setupControls()

        val appPrefs = AppPrefs.FACTORY

        // customTheme is the stored theme string. When it is empty, the default theme created at
        // construction stays.
        val key = appPrefs.create(this).customTheme

        // applyConfigAndThemeToView applies the stored config and theme string to fluidView and
        // returns the Config that becomes the working copy.
        config = ConfigUtils.instance.applyConfigAndThemeToView(this, fluidView, appPrefs.create(this).customConfig, key)

        // Keep the loaded palette before syncUiWithConfig, which writes it back into config.colors
        // and turns to its colour page.
        colors = config.colors

        if (key.isNotEmpty()) {
            theme = ConfigUtils.instance.parseTheme(key)
        }

        // The pagers are created only now, after config is loaded, so the listeners' first writes
        // land in the loaded config.
        setupPagers()

        syncUiWithConfig()

        binding.btnConfig.setOnClickListener {
            toggleConfigPanel()
        }

        toggleConfigPanel() // tạo lúc mặc định show con efig, gọi hàm này để ẩn đi

        // With permission already granted, the sampler is prepared but not started; recording
        // starts from the beat switch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == 0) {
            createRecordingSampler()
        }

        // restoreTextSettings applies the stored styling on top of the defaults that
        // setupTextViews sets.
        setupTextViews()
        setupAdapters()
        restoreTextSettings()
    }

    /**
     * Each sampler callback splats at a random position; the volume value itself is not used.
     */
    override fun onVolumeChanged(volume: Int) {
        fluidView.splatRandomPosition()
    }

    /**
     * Touches that reach the activity drive the fluid directly and feed the gesture detector for
     * taps and long presses. The event is always reported as handled.
     */
    override fun onTouchEvent(touchevent: MotionEvent): Boolean {
        fluidView.dispatchTouch(touchevent)
        gestureDetector?.onTouchEvent(touchevent) as Boolean
        return true
    }

    /**
     * Runs before any child sees the event. On a finger down outside the text panel while the
     * field has focus, the keyboard is hidden. The event is dispatched normally in both cases.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val textField = binding.layoutTextEdit.edtText
            if (textField.hasFocus()) {
                if (!isTouchInsideView(binding.layoutTextEdit.textEditPanel, ev)) {
                    hideKeyboard(textField)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Releases the sampler only if it was ever created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::recordingSampler.isInitialized) {
            recordingSampler.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::fluidView.isInitialized) {
            fluidView.onPause()
        }
    }

    /**
     * Full screen is applied again on each resume, and any exception is logged instead of breaking
     * the resume.
     */
    override fun onResume() {
        super.onResume()
        try {
            enterFullScreen()
            if (::fluidView.isInitialized) {
                fluidView.onResume()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. A view
     * at (100, 200) sized 300×50 accepts x from 100 to 400 and y from 200 to 250.
     */
    fun isTouchInsideView(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()

        return x >= location[0] && x <= location[0] + view.width && y >= location[1] && y <= location[1] + view.height
    }

    /**
     * Passes long presses and single taps to the fluid view with the original event.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(event: MotionEvent) {
            super.onLongPress(event)
            fluidView.setLongPress(event)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            fluidView.queueSingleTap(e)
            return super.onSingleTapUp(e)
        }
    }


    /**
     * Turns the chosen item's value into a LongPressMode and applies it. A position with no item
     * leaves config untouched, and the arrow control is refreshed in both cases.
     */
    class LongPressModePageListener(
        private val adapter: ConfigAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItem(position)?.let { configItem ->
                val longPressMode = configItem.value

                with(activity) {
                    config.longPressMode =
                        when (longPressMode) {
                            LongPressMode.STREAM_SOURCE.ordinal -> LongPressMode.STREAM_SOURCE
                            LongPressMode.TWO_WAY_BLOWER.ordinal -> LongPressMode.TWO_WAY_BLOWER
                            LongPressMode.ROTATING_BLOWER.ordinal -> LongPressMode.ROTATING_BLOWER
                            LongPressMode.OPPOSITE_BLOWER.ordinal -> LongPressMode.OPPOSITE_BLOWER
                            LongPressMode.SOURCE.ordinal -> LongPressMode.SOURCE
                            LongPressMode.SINK.ordinal -> LongPressMode.SINK
                            LongPressMode.SOURCE_SINK.ordinal -> LongPressMode.SOURCE_SINK
                            else -> LongPressMode.STREAM_SOURCE
                        }

                    applyFluidConfig()
                }
            }
            activity.binding.pagerArrowLongPress.refresh()
        }
    }

    /**
     * Maps the value to a BackgroundMode, with DEFAULT for unknown values, and shows only the
     * button that fits: colour for COLOR, image for IMAGE, neither for DEFAULT and TRANSPARENT.
     * Choosing a mode does not open the picker itself.
     */
    class BackgroundModePageListener(
        private val adapter: ConfigAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItem(position)?.let { configItem ->
                val backgroundMode = configItem.value

                with(activity) {
                    config.backgroundMode =
                        when (backgroundMode) {
                            BackgroundMode.DEFAULT.ordinal -> BackgroundMode.DEFAULT
                            BackgroundMode.TRANSPARENT.ordinal -> BackgroundMode.TRANSPARENT
                            BackgroundMode.COLOR.ordinal -> BackgroundMode.COLOR
                            BackgroundMode.IMAGE.ordinal -> BackgroundMode.IMAGE
                            else -> BackgroundMode.DEFAULT
                        }
                    when (config.backgroundMode) {
                        BackgroundMode.DEFAULT, BackgroundMode.TRANSPARENT -> {
                            binding.btnPickColor.visibility = View.GONE
                            binding.btnPickImage.visibility = View.GONE
                        }

                        BackgroundMode.COLOR -> {
                            binding.btnPickColor.visibility = View.VISIBLE
                            binding.btnPickImage.visibility = View.GONE
                        }

                        BackgroundMode.IMAGE -> {
                            binding.btnPickColor.visibility = View.GONE
                            binding.btnPickImage.visibility = View.VISIBLE
                        }
                    }
                    applyFluidConfig()
                }
            }
            activity.binding.pagerArrowBackground.refresh()
        }
    }

    /**
     * Sim resolution goes to both config and theme and is applied with reset.
     * DyeResolutionPageListener sets config only.
     */
    class SimResolutionPageListener(
        private val adapter: ConfigAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItem(position)?.let { configItem ->
                val simResolution = configItem.value
                with(activity) {
                    config.simResolution = simResolution
                    theme.simRes = simResolution
                    applyFluidConfigReset()
                }
            }
            activity.binding.pagerArrowSim.refresh()
        }
    }

    class DyeResolutionPageListener(
        private val adapter: ConfigAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItem(position)?.let { configItem ->
                val dyeResolution = configItem.value

                with(activity) {
                    config.dyeResolution = dyeResolution
                    // Reset path, as for sim resolution; the theme is not changed.
                    applyFluidConfigReset()
                }
            }
            activity.binding.pagerArrowQuality.refresh()
        }
    }

    /**
     * Switches the palette editor between saturation, single-colour and two-colour modes by
     * comparing the item value with ColorPalette ordinals.
     */
    class ColorPalettePageListener(
        private val adapter: ConfigAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItem(position)?.let { configItem ->
                val palette = configItem.value

                with(activity) {
                    when (palette) {
                        ColorPalette.SATURATION.ordinal -> {
                            binding.colorPalette.setColors(ColorPaletteHelper.saturationColors())
                            // Saturation mode stores an empty colour list, which syncUiWithConfig
                            // maps back to page 0.
                            config.colors = emptyList()
                            theme.colors = emptyList()

                            binding.lnSingleColor.visibility = View.GONE
                            binding.tvSingleColorTitle.visibility = View.GONE
                            binding.lnDoubleColor1.visibility = View.GONE
                            binding.tvDoubleColor1Title.visibility = View.GONE
                            binding.lnDoubleColor2.visibility = View.GONE
                            binding.tvDoubleColor2Title.visibility = View.GONE
                            binding.tvColorfulTitle.visibility = View.VISIBLE
                            binding.cardViewColor.visibility = View.VISIBLE
                        }

                        ColorPalette.SINGLE.ordinal -> {
                            // Exactly one stored colour is turned into a hue, and h times 1000
                            // becomes points, the scale that onPointsChanged divides by 1000. With
                            // any other count, the slider's current value is set again, so the
                            // one-colour list is rebuilt from it.
                            if (config.colors.size == 1) {
                                val hueValue =
                                    ColorPaletteHelper.toHsvColor(config.colors[0])
                                        .h
                                binding.sbSingleColor.setValue((hueValue * 1000).roundToInt())
                            } else {
                                // Re-apply the current hue
                                binding.sbSingleColor.setValue(binding.sbSingleColor.getValue())
                            }

                            binding.lnSingleColor.visibility = View.VISIBLE
                            binding.tvSingleColorTitle.visibility = View.VISIBLE
                            binding.lnDoubleColor1.visibility = View.GONE
                            binding.tvDoubleColor1Title.visibility = View.GONE
                            binding.lnDoubleColor2.visibility = View.GONE
                            binding.tvDoubleColor2Title.visibility = View.GONE
                            binding.tvColorfulTitle.visibility = View.GONE
                            binding.cardViewColor.visibility = View.GONE
                        }

                        ColorPalette.DOUBLE.ordinal -> {
                            // Two stored colours set both hues; any other count reuses the
                            // sliders' current positions.
                            if (config.colors.size == 2) {
                                //slider 1
                                val hueValue =
                                    ColorPaletteHelper.toHsvColor(config.colors[0])
                                        .h
                                binding.sbDoubleColor1.setValue((hueValue * 1000).roundToInt())

                                //slider 2
                                val hueValue2 =
                                    ColorPaletteHelper.toHsvColor(config.colors[1])
                                        .h
                                binding.sbDoubleColor2.setValue((hueValue2 * 1000).roundToInt())
                            } else {
                                // Re-apply the current hues
                                binding.sbDoubleColor1.setValue(binding.sbDoubleColor1.getValue())
                                binding.sbDoubleColor2.setValue(binding.sbDoubleColor2.getValue())
                            }

                            binding.lnSingleColor.visibility = View.GONE
                            binding.tvSingleColorTitle.visibility = View.GONE
                            binding.lnDoubleColor1.visibility = View.VISIBLE
                            binding.tvDoubleColor1Title.visibility = View.VISIBLE
                            binding.lnDoubleColor2.visibility = View.VISIBLE
                            binding.tvDoubleColor2Title.visibility = View.VISIBLE
                            binding.tvColorfulTitle.visibility = View.VISIBLE
                            binding.cardViewColor.visibility = View.VISIBLE
                        }
                    }
                    // Applied once after the mode switch. An unmatched value changes no visibility
                    // but is still applied.
                    applyFluidConfig()
                }
            }
            activity.binding.pagerArrowColor.refresh()
        }
    }

    /**
     * Opens the wallpaper picker whether the Boolean result succeeds or fails, and hands its
     * subscription to addDisposable.
     */
    class ResultObserver(private val activity: CustomActivity) :
        SingleObserver<Boolean> {

        override fun onSubscribe(d: Disposable) {
            activity.addDisposable(d)
        }

        override fun onSuccess(result: Boolean) {
            activity.launchWallpaperPicker()
        }

        override fun onError(e: Throwable) {
            activity.launchWallpaperPicker()
        }
    }
}
