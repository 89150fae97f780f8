/*
 * Runs the main fluid preview screen: a FluidView with a settings panel whose sliders, toggles and
 * pagers edit a shared Config and Theme and push them to the view on each change. Compared with
 * the custom screen, it has no text overlay and no colour palette pager. It keeps the sampler
 * nullable, picks background images through a content chooser and shows an interstitial before the
 * wallpaper picker and app settings. onCreate wires listeners and pagers first, then loads the
 * stored config and theme and syncs the controls from them.
 */
package com.lanbenix.fluidwallpaper.ui.main

import android.Manifest
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import adapter.ConfigAdapter
import adapter.ConfigItemAdapter
import audio.RecordingSampler
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.fluidwallpaper.App
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.FluidView
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.LongPressMode
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.fluidwallpaper.view.BoxSeekbar
import com.lanbenix.fluidwallpaper.wallpaper.FluidWallpaperService
import com.google.android.material.snackbar.Snackbar
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import app.ui.binding.ActivityMainBinding
import dialog.PermissionDialog
import extensions.applyWindowInsets
import extensions.showToast
import utils.ConfigItemProvider
import app.utils.ConfigUtils
import utils.WindowInsetsHelper
import kotlin.math.roundToInt

class MainActivity :
    AppCompatActivity(),
    RecordingSampler.SampleListener {
    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    private var gestureDetector: GestureDetector? = null

    private lateinit var fluidView: FluidView
    /**
     * Null until record permission is known to be granted; every use goes through a safe call or a
     * null check.
     */
    private var recordingSampler: RecordingSampler? = null

    /**
     * Default theme until onCreate parses a stored theme string.
     */
    private var theme: Theme = ConfigUtils.getInstance().createDefaultTheme()
    private var config: Config = Config()

    /**
     * Disabled at start; toggleConfigPanel enables it while the panel is open, so back closes the
     * panel. While it is disabled, back falls through to the default handling, which finishes the
     * activity.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                toggleConfigPanel()
            }
        }

    /**
     * On success this only broadcasts action_start_wallpaper: no prefs change and no toast, unlike
     * the custom screen.
     */
    private val wallpaperLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val intent = Intent("action_start_wallpaper")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }

    /**
     * Grant creates the sampler if it is missing and starts it. Denial offers settings through a
     * snackbar and turns the beat switch off.
     */
    private val recordAudioPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                if (recordingSampler == null) {
                    startRecordingSampler()
                }
                recordingSampler?.startRecording()
            } else {
                showPermissionSnackbar()
                binding.swBeat.setCheckedTogglePosition(0)
            }
        }
    /**
     * Reads the picked uri from the result's data; a non-OK result or a missing uri does nothing.
     * The crop view receives the image, and the root's width and height are passed on only once
     * the root has been measured.
     */
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                result.data?.data?.let { uri ->
                    binding.layoutCrop.cropImageView.setImageUriAsync(uri)
                    if (binding.root.width > 0 &&
                        binding.root.height > 0
                    ) {
                        binding.layoutCrop.cropImageView.F(binding.root.width, binding.root.height)
                    }
                    showCropView()
                }
            }
        }

    companion object {
        const val TAG = "Fluid MainActivity"
    }

    /**
     * Every sample triggers one random splat; the sample value is not used.
     */
    override fun onSample(sample: Int) {
        fluidView.splatRandomPosition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        gestureDetector = GestureDetector(this, GestureListener())
        // Only backPressedCallback is registered, so back closes the panel while it is open and
        // otherwise uses the default handling.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Window insets are applied to the root. Then preserveMargins is set up for the bottom
        // buttons, the config button and the panel on the listed edges.
        applyWindowInsets(binding.root)
        WindowInsetsHelper.preserveMargins(
            binding.lnBottomButton,
            top = true,
            end = true,
            bottom = true,
        )
        WindowInsetsHelper.preserveMargins(
            binding.btnConfig,
            start = true,
            end = true,
        )
        WindowInsetsHelper.preserveMargins(
            binding.configView,
            end = true,
            bottom = true,
        )
        // The fluid view is created before the listeners and before loadConfig, which receives it.
        fluidView = FluidView(this)
        binding.container.addView(fluidView)
        setupListeners()
        setupViewPagers()

        // Theme string from AppPrefs; when it is empty, the default theme stays.
        val themeString = AppPrefs.create(this).theme
        config =
            ConfigUtils.getInstance().loadConfig(
                this,
                fluidView,
                AppPrefs.create(this).config,
                themeString,
            )
        if (themeString.isNotEmpty()) {
            theme = ConfigUtils.getInstance().parseTheme(themeString)
        }
        // Runs after setupViewPagers, so moving a pager here runs its listener against the loaded
        // config.
        applyConfigToViews()

        binding.btnConfig.setOnClickListener {
            toggleConfigPanel()
        }
        toggleConfigPanel()
        // The sampler is only prepared here; recording starts from the beat switch.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startRecordingSampler()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        recordingSampler?.release()
    }

    override fun onPause() {
        super.onPause()
        if (::fluidView.isInitialized) {
            fluidView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (::fluidView.isInitialized) {
                fluidView.onResume()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the bottom buttons and the config button on every touch and shows them again on
     * ACTION_UP or ACTION_POINTER_UP, so they stay hidden while a finger is down. action AND
     * actionMasked gives the masked code: a second finger lifting gives 0x0106 AND 6 = 6, which is
     * ACTION_POINTER_UP. The event then goes to the fluid view and the gesture detector and is
     * always consumed.
     */
    override fun onTouchEvent(touchevent: MotionEvent): Boolean {
        binding.lnBottomButton.setVisibility(View.GONE)
        binding.btnConfig.setVisibility(View.GONE)
        if ((touchevent.action and touchevent.actionMasked) == MotionEvent.ACTION_UP ||
            (touchevent.action and touchevent.actionMasked) == MotionEvent.ACTION_POINTER_UP
        ) {
            binding.lnBottomButton.setVisibility(View.VISIBLE)
            binding.btnConfig.setVisibility(View.VISIBLE)
        }
        fluidView.dispatchTouch(touchevent)
        gestureDetector?.onTouchEvent(touchevent) as Boolean
        return true
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            fluidView.queueSingleTap(event)
            return super.onSingleTapUp(event)
        }

        override fun onLongPress(event: MotionEvent) {
            super.onLongPress(event)
            fluidView.setLongPress(event)
        }
    }

    /**
     * Starts recording directly when permission is held, creating the sampler on first use.
     * Otherwise a non-cancelable dialog either launches the request or turns the beat switch back
     * off.
     */
    private fun requestRecordAudio() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (recordingSampler == null) {
                startRecordingSampler()
            }
            recordingSampler?.startRecording()
            return
        }
        PermissionDialog
            .create(this)
            .setCancelable(false)
            .setOnConfirm {
                recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }.setOnCancel {
                binding.swBeat.setCheckedTogglePosition(0)
            }.show()
    }

    /**
     * When cropped is true, the cropped bitmap becomes the fluid background if one is produced;
     * here it is not saved anywhere. The crop container hides in both cases.
     */
    private fun applyCrop(cropped: Boolean) {
        if (cropped) {
            binding.layoutCrop.cropImageView
                .getCroppedImage()
                ?.let {
                    fluidView.setBackgroundBitmap(it)
                }
        }
        binding.layoutCrop.cropContainer.setVisibility(View.GONE)
    }

    /**
     * Builds the sampler with this activity as listener and sets a sampling interval of 100; it
     * does not start recording.
     */
    private fun startRecordingSampler() {
        recordingSampler = RecordingSampler(this).also { it.setSampleListener(this) }
        recordingSampler?.setSamplingInterval(100)
    }

    /**
     * Each pager gets an adapter from ConfigItemProvider, a listener that writes the choice into
     * config, and an attached arrow control. This runs before config is loaded, so the pagers sit
     * on page 0 until applyConfigToViews moves them.
     */
    private fun setupViewPagers() {
        // Dye resolution
        ConfigItemProvider.dyeItems(this).let {
            val adapter = ConfigAdapter().apply { setItems(it) }
            binding.pagerQuality.apply {
                setAdapter(adapter)
                registerOnPageChangeCallback(DyeResolutionPageListener(adapter, this@MainActivity))
            }
            binding.pagerArrowQuality.attachViewPager(binding.pagerQuality)
        }

        // Sim resolution
        ConfigItemProvider.simItems(this).let {
            val adapter = ConfigAdapter().apply { setItems(it) }
            binding.pagerSim.apply {
                setAdapter(adapter)
                registerOnPageChangeCallback(SimResolutionPageListener(adapter, this@MainActivity))
            }
            binding.pagerArrowSim.attachViewPager(binding.pagerSim)
        }

        // Background mode
        ConfigItemProvider.backgroundItems(this).let {
            val adapter = ConfigAdapter().apply { setItems(it) }
            binding.pagerBackground.apply {
                setAdapter(adapter)
                registerOnPageChangeCallback(BackgroundModePageListener(adapter, this@MainActivity))
            }
            binding.pagerArrowBackground.attachViewPager(binding.pagerBackground)
        }

        // Long press mode
        ConfigItemProvider.longPressItems(this).let {
            val adapter = ConfigAdapter().apply { setItems(it) }
            binding.pagerLongPress.apply {
                setAdapter(adapter)
                registerOnPageChangeCallback(LongPressModePageListener(adapter, this@MainActivity))
            }
            binding.pagerArrowLongPress.attachViewPager(binding.pagerLongPress)
        }
    }

    /**
     * Same point scales as the custom screen: dissipation, viscosity and radius map 1000 points to
     * 0–4, so 250 points give 1.0. Each change writes config and theme and calls updateFluid.
     */
    private fun setupListeners() {
        binding.sbDissipation.setOnBoxedPointsChangeListener(
            object : BoxSeekbar.OnBoxedPointsChangeListener {
                override fun onPointsChanged(
                    boxedPoints: BoxSeekbar?,
                    points: Int,
                ) {
                    val dissipation = (points.toFloat() / 1000f) * 4
                    binding.tvDissipation.text = dissipation.toString()
                    config.densityDissipation = dissipation
                    theme.density = dissipation
                    updateFluid()
                }

                override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {
                }

                override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) {
                }
            },
        )

        binding.sbViscosity.setOnBoxedPointsChangeListener(
            object : BoxSeekbar.OnBoxedPointsChangeListener {
                override fun onPointsChanged(
                    boxedPoints: BoxSeekbar?,
                    points: Int,
                ) {
                    val viscosity = (points.toFloat() / 1000f) * 4
                    binding.tvVicosity.text = viscosity.toString()
                    config.velocityDissipation = viscosity
                    theme.velocity = viscosity
                    updateFluid()
                }

                override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {}

                override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) {}
            },
        )
        binding.sbRadius.setOnBoxedPointsChangeListener(
            object : BoxSeekbar.OnBoxedPointsChangeListener {
                override fun onPointsChanged(
                    boxedPoints: BoxSeekbar?,
                    points: Int,
                ) {
                    val radius = (points.toFloat() / 1000f) * 4
                    binding.tvRadius.text = radius.toString()
                    config.splatRadius = radius
                    theme.radius = radius
                    updateFluid()
                }

                override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {}

                override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) {}
            },
        )

        // Switch position 0 is off and any other position turns the option on. Bloom and sunrays
        // are stored in config only; colorful and stars also go to theme.
        binding.swBloom.setOnToggleSwitchChangeListener { position, isChecked ->
            config.bloom = position != 0
            updateFluid()
        }
        binding.swSunrays.setOnToggleSwitchChangeListener { position, isChecked ->
            config.sunrays = position != 0
            updateFluid()
        }

        binding.swColorful.setOnToggleSwitchChangeListener { position, isChecked ->
            config.colorful = position != 0
            theme.colorful = position != 0

            updateFluid()
        }

        // On: runs the permission flow, which may reset the switch. Off: stops the sampler if it
        // exists.
        binding.swBeat.setOnToggleSwitchChangeListener { position, isChecked ->
            if (position != 0) {
                requestRecordAudio()
            } else {
                recordingSampler?.stopRecording()
            }
        }
        binding.swStars.setOnToggleSwitchChangeListener { position, isChecked ->
            config.star = position != 0
            theme.star = position != 0

            updateFluid()
        }
        // Resets the onboarding flag, builds an intent that preselects FluidWallpaperService and
        // launches it only after the interstitial callback runs. If no handler exists, it falls
        // back to the generic live wallpaper chooser, then a custom action, then a toast.
        binding.btnWallpaper.setOnClickListener {
            with(AppPrefs.create(this)) {
                setShowedOnBoarding(false)
            }
            val settingsIntent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            val wallpaperComponent =
                ComponentName(
                    this,
                    FluidWallpaperService::class.java,
                )
            settingsIntent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                wallpaperComponent,
            )

            InterstitialAdManager.getInstance().showAd(this) {
                try {
                    wallpaperLauncher.launch(settingsIntent)
                } catch (e: ActivityNotFoundException) {
                    try {
                        val liveWallpaperIntent =
                            Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                        wallpaperLauncher.launch(liveWallpaperIntent)
                    } catch (err: ActivityNotFoundException) {
                        try {
                            val intent = Intent()
                            intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                            wallpaperLauncher.launch(intent)
                        } catch (e2: ActivityNotFoundException) {
                            showToast(R.string.wallpaper_not_support)
                        }
                    }
                }
            }
        }

        // Any image type through ACTION_GET_CONTENT, wrapped in a chooser titled with
        // R.string.select_picture; the result lands in pickImageLauncher.
        binding.btnPickImage.setOnClickListener {
            val t = Intent()
            t.type = "image/*"
            t.action = Intent.ACTION_GET_CONTENT
            pickImageLauncher.launch(
                Intent.createChooser(t, this@MainActivity.getString(R.string.select_picture)),
            )
        }

        // Stores "#" plus the envelope's hex code in both config and theme, so applyConfigToViews
        // can parse it later, and tints the preview card with the picked colour.
        binding.btnPickColor.setOnClickListener {
            ColorPickerDialog
                .Builder(this)
                .setTitle(getString(R.string.pick_color))
                .setPreferenceName(getString(R.string.pick_color))
                .setPositiveButton(
                    getString(R.string.choose),
                    ColorEnvelopeListener { envelope, _ ->
                        val hexCode = envelope.hexCode
                        config.backgroundColor = "#$hexCode"
                        theme.backgroundColor = "#$hexCode"
                        updateFluid()
                        binding.cardViewBackgroundColor.setCardBackgroundColor(envelope.color)
                    },
                ).setNegativeButton(
                    getString(
                        R.string.cancel,
                    ),
                ) { dialog, which -> dialog!!.dismiss() }
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .setBottomSpace(12)
                .show()
        }

        // Goes through the dispatcher, so an open panel is closed first instead of leaving the
        // screen.
        binding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Tapping lnConfig toggles the panel, like btnConfig.
        binding.lnConfig.setOnClickListener {
            toggleConfigPanel()
        }
        binding.layoutCrop.btnCropCancel.setOnClickListener {
            applyCrop(false)
        }
        binding.layoutCrop.btnCropConfirm.setOnClickListener {
            applyCrop(true)
        }
    }

    private fun showCropView() {
        binding.layoutCrop.cropContainer.setVisibility(View.VISIBLE)
    }

    /**
     * INVISIBLE opens the panel and any other visibility closes it. The back callback is enabled
     * exactly while the panel is VISIBLE.
     */
    private fun toggleConfigPanel() {
        if (binding.configView.getVisibility() == View.INVISIBLE) {
            binding.configView.setVisibility(View.VISIBLE)
            binding.lnBottomButton.setVisibility(View.GONE)
            binding.btnConfig.setImageResource(R.drawable.avd_config_to_back)
        } else {
            binding.configView.visibility = View.INVISIBLE
            binding.lnBottomButton.visibility = View.VISIBLE
            binding.btnConfig.setImageResource(R.drawable.avd_back_to_config)
        }

        (binding.btnConfig.drawable as? Animatable)?.start()
        backPressedCallback.isEnabled = binding.configView.getVisibility() == View.VISIBLE
    }

    /**
     * Moves each control to the loaded config. A resolution outside the listed sizes leaves that
     * pager unchanged. Auto run and the colour palette are not handled on this screen.
     */
    private fun applyConfigToViews() {
        // Dye Resolution
        when (config.dyeResolution) {
            128 -> binding.pagerQuality.setCurrentItem(0)
            256 -> binding.pagerQuality.setCurrentItem(1)
            512 -> binding.pagerQuality.setCurrentItem(2)
            1024 -> binding.pagerQuality.setCurrentItem(3)
        }

        // Sim Resolution
        when (config.simResolution) {
            32 -> binding.pagerSim.setCurrentItem(0)
            64 -> binding.pagerSim.setCurrentItem(1)
            128 -> binding.pagerSim.setCurrentItem(2)
            256 -> binding.pagerSim.setCurrentItem(3)
        }

        // Background mode
        when (config.backgroundMode) {
            BackgroundMode.DEFAULT -> binding.pagerBackground.setCurrentItem(0)
            BackgroundMode.TRANSPARENT -> binding.pagerBackground.setCurrentItem(1)
            BackgroundMode.COLOR -> binding.pagerBackground.setCurrentItem(2)
            BackgroundMode.IMAGE -> binding.pagerBackground.setCurrentItem(3)
        }

        // Long press mode
        when (config.longPressMode) {
            LongPressMode.STREAM_SOURCE -> binding.pagerLongPress.setCurrentItem(0)
            LongPressMode.TWO_WAY_BLOWER -> binding.pagerLongPress.setCurrentItem(1)
            LongPressMode.ROTATING_BLOWER -> binding.pagerLongPress.setCurrentItem(2)
            LongPressMode.OPPOSITE_BLOWER -> binding.pagerLongPress.setCurrentItem(3)
            LongPressMode.SOURCE -> binding.pagerLongPress.setCurrentItem(4)
            LongPressMode.SINK -> binding.pagerLongPress.setCurrentItem(5)
            LongPressMode.SOURCE_SINK -> binding.pagerLongPress.setCurrentItem(6)
        }
        // Dissipation
        binding.sbDissipation.setValue((config.densityDissipation / 4f * 1000f).roundToInt())
        // Velocity
        binding.sbViscosity.setValue((config.velocityDissipation / 4f * 1000f).roundToInt())
        // Radius
        binding.sbRadius.setValue((config.splatRadius / 4f * 1000f).roundToInt())
        // Vorticity
        if (config.curl <= 50) {
            // Vorticity is only editable for curl up to 50, on a 0–100 point scale: curl 30 is 60
            // points and back. Above 50 the slider is dimmed and disabled and no listener is
            // attached, so the stored curl is never overwritten here.
            binding.sbVorticity.setOnBoxedPointsChangeListener(
                object : BoxSeekbar.OnBoxedPointsChangeListener {
                    override fun onStartTrackingTouch(boxedPoints: BoxSeekbar?) {
                    }

                    override fun onStopTrackingTouch(boxedPoints: BoxSeekbar?) {
                    }

                    override fun onPointsChanged(
                        boxedPoints: BoxSeekbar?,
                        points: Int,
                    ) {
                        val viscosity = (points.toFloat() / 100f) * 50
                        binding.tvVorticity.text = viscosity.roundToInt().toString()
                        config.curl = viscosity
                        theme.viscosity = viscosity
                        updateFluid()
                    }
                },
            )
            binding.sbVorticity.setValue(((config.curl / 50f) * 100).roundToInt())
        } else {
            binding.sbVorticity.alpha = 0.5f
            binding.tvVorticityLabel.alpha = 0.5f
            binding.tvVorticity.alpha = 0.5f
            binding.sbVorticity.isEnabled = false
        }

        // Bloom, Sunrays, colorful
        binding.swBloom.setCheckedTogglePosition(if (config.bloom) 1 else 0)
        binding.swSunrays.setCheckedTogglePosition(if (config.sunrays) 1 else 0)
        binding.swColorful.setCheckedTogglePosition(if (config.colorful) 1 else 0)
        binding.swStars.setCheckedTogglePosition(if (config.star) 1 else 0)

        // Background color
        val color = Color.parseColor(config.backgroundColor)
        binding.cardViewBackgroundColor.setCardBackgroundColor(color)
    }

    /**
     * Applies config and theme without reset; used by the sliders, toggles and mode pickers.
     */
    private fun updateFluid() {
        fluidView.applyConfigAndTheme(this, config, theme, false)
    }

    /**
     * Applies with reset; used by the two resolution pickers.
     */
    private fun resetFluid() {
        fluidView.applyConfigAndTheme(this, config, theme, true)
    }

    /**
     * Short snackbar whose action shows an interstitial and opens app settings when the ad
     * callback fires.
     */
    private fun showPermissionSnackbar() {
        Snackbar
            .make(binding.root, getString(R.string.go_to_setting_permission), Snackbar.LENGTH_SHORT)
            .run {
                setAction(R.string.settings) {
                    InterstitialAdManager.getInstance().showAd(this@MainActivity) {
                        openAppSettings()
                    }
                }
                show()
            }
    }

    /**
     * Opens this app's details page in a new task, then calls App.setOpenedSettings(true).
     */
    private fun openAppSettings() {
        val intent =
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.packageName, null),
            )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        App.setOpenedSettings(true)
    }

    /**
     * When getItemOrNull returns null, the config change is skipped but the picker is still
     * refreshed.
     */
    class LongPressModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Values are matched against LongPressMode ordinals, so they depend on enum
            // declaration order, and unmatched values become STREAM_SOURCE. This mirrors the
            // custom screen's listener but goes through updateFluid.
            adapter.getItemOrNull(position)?.let { configItem ->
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

                    updateFluid()
                }
            }
            activity.binding.longPressModePicker.refresh()
        }
    }

    /**
     * Unknown values become DEFAULT. Only the layout for the chosen mode is shown: the colour
     * layout for COLOR, the image layout for IMAGE, and neither for DEFAULT or TRANSPARENT.
     */
    class BackgroundModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            adapter.getItemOrNull(position)?.let { configItem ->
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
                            binding.backgroundColorLayout.visibility = View.GONE
                            binding.backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.COLOR -> {
                            binding.backgroundColorLayout.visibility = View.VISIBLE
                            binding.backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.IMAGE -> {
                            binding.backgroundColorLayout.visibility = View.GONE
                            binding.backgroundImageLayout.visibility = View.VISIBLE
                        }
                    }

                    updateFluid()
                }
            }
            activity.binding.backgroundModePicker.refresh()
        }
    }

    class SimResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val simResolution = configItem.value

                with(activity) {
                    // Config and theme both get the resolution, so they stay equal. A resolution
                    // change goes through resetFluid rather than the update path used by
                    // the mode pickers.
                    config.simResolution = simResolution
                    theme.simRes = simResolution
                    resetFluid()
                }
            }
            activity.binding.simResolutionPicker.refresh()
        }
    }

    /**
     * Dye resolution changes config only and then resets the fluid; the theme keeps its value.
     */
    class DyeResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val dyeResolution = configItem.value

                with(activity) {
                    config.dyeResolution = dyeResolution
                    resetFluid()
                }
            }
            activity.binding.dyeResolutionPicker.refresh()
        }
    }
}
