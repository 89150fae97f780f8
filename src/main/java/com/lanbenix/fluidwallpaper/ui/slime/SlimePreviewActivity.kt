/*
 * Hosts a SlimeSurfaceView and keeps the current SlimePreset in the activity as the single source
 * for the view, the settings panel and the saved state. Every customisation builds a new preset
 * and hands it to updatePreset, which pushes it to the view and, unless told not to, rebuilds the
 * whole settings list. Setting the wallpaper first asks the view for the current shape. It then
 * stages that shape with the preset in SlimeShapeStore and opens the system live-wallpaper screen,
 * whose result either keeps or discards the staged slime. Sharing waits for the view's next frame,
 * shows it in an on-screen card and sends the laid-out card as an image.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.ui.binding.SlimePreviewBinding
import app.utils.AssetThumbLoader
import app.utils.RemoteConfigManager
import app.utils.WindowInsetsHelper
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseActivity
import com.lanbenix.fluidwallpaper.engine.slime.CharmIconRenderer
import com.lanbenix.fluidwallpaper.engine.slime.SlimeCharm
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSoundMode
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSurfaceView
import com.lanbenix.fluidwallpaper.engine.slime.SlimeTopping
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.wallpaper.SlimeWallpaperService
import com.lanbenix.tormezo.RewardedSettings
import extensions.ToastHelper

/**
 * Plays one slime: touch it, arrange its charms, customise it, share a card of it, and set it as
 * the slime live wallpaper. A locked preset can be played and customised, but setting it goes
 * through [PremiumDialog].
 */
class SlimePreviewActivity : BaseActivity() {

    /**
     * Lazy so the layout is inflated on first use, which is setContentView in onCreate.
     */
    private val binding by lazy { SlimePreviewBinding.inflate(layoutInflater) }
    /**
     * Built in code rather than in the layout because it needs the preset at construction; set
     * once in onCreate.
     */
    private lateinit var slimeView: SlimeSurfaceView

    /** The slime as customised so far; every change goes through [updatePreset]. */
    private lateinit var preset: SlimePreset

    /** One cell per charm, cut from [CharmIconRenderer.renderSheet] when the settings first open. */
    private val charmIcons: List<Bitmap> by lazy {
        // Cells are cut side by side from one row in SlimeCharm order. For example, with an icon
        // size of 48, the charm of ordinal 2 starts at x = 96.
        val sheet = CharmIconRenderer.renderSheet()
        val size = CharmIconRenderer.iconSize
        SlimeCharm.entries.map { Bitmap.createBitmap(sheet, it.ordinal * size, 0, size, size) }
    }

    /**
     * Registered as a property so registration happens before the activity starts. Whatever the
     * purchase screen returns, the lock state is re-read from the store.
     */
    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { refreshLockState() }

    /** A cancelled chooser drops the staged slime, unless the wallpaper became active anyway. */
    private val wallpaperLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK || SlimeShapeStore.isWallpaperActive(this)) {
                // Lets the caller see that a slime wallpaper was applied; the activity itself
                // stays open.
                setResult(RESULT_OK)
                ToastHelper.show(this, R.string.slime_wallpaper_applied)
            } else {
                SlimeShapeStore.discardStaged(this)
            }
        }

    /**
     * Order matters here: the preset must exist before the view is built, and the view must exist
     * before any listener or refreshLockState can reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView; the insets then become padding on the root so the top and
        // bottom bars are not drawn under the system bars.
        enableEdgeToEdge()
        setContentView(binding.root)
        WindowInsetsHelper.addInsetPadding(binding.root, applyTop = true, applyBottom = true, consume = false)

        // Saved state keeps the customisation across a recreate; otherwise the intent's preset.
        preset = SlimePreset.parsePreset(
            savedInstanceState?.getString(EXTRA_PRESET) ?: intent.getStringExtra(EXTRA_PRESET),
        )
        // Sound mode and haptics come from the stored settings, which are the same values the
        // panel's sound row writes back.
        slimeView = SlimeSurfaceView(this, preset).apply {
            sound.mode = SlimeShapeStore.getSoundMode(this@SlimePreviewActivity)
            sound.hapticsEnabled = SlimeShapeStore.isHapticsEnabled(this@SlimePreviewActivity)
            // The hint disappears for good after the first touch; nothing shows it again on this
            // screen.
            onFirstTouch = { binding.tvHint.isVisible = false }
            // Charm drags while arranging update the preset without a rebuild. The panel is hidden
            // then anyway, and the next time the settings open they are rebuilt from the moved
            // charms.
            onStickerMoved = { index, nx, ny -> updatePreset(preset.withStickerAt(index, nx, ny), rebuild = false) }
        }
        // The slime fills the container.
        binding.container.addView(
            slimeView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )

        // Routed through the dispatcher so the on-screen back button follows the same three-step
        // order as system back.
        binding.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Back first leaves arranging, then closes the settings, then the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is enabled for the life of the activity, so it replaces the default
            // back handling and calls finish itself as the last step.
            override fun handleOnBackPressed() {
                when {
                    slimeView.arranging -> setArranging(false)
                    binding.settingsPanel.isVisible -> binding.settingsPanel.isVisible = false
                    else -> finish()
                }
            }
        })
        // Rebuilt just before showing, so the panel matches the preset as it is now, including
        // charm moves that skipped the rebuild.
        binding.btnSettings.setOnClickListener {
            buildSettings()
            binding.settingsPanel.isVisible = true
        }
        binding.btnCloseSettings.setOnClickListener { binding.settingsPanel.isVisible = false }
        // Jumps to the end of the list, where the sound row and the reset button sit.
        binding.btnScrollDown.setOnClickListener { binding.settingsScroll.fullScroll(View.FOCUS_DOWN) }
        binding.btnArrangeDone.setOnClickListener { setArranging(false) }
        binding.btnShare.setOnClickListener { share() }
        // Tapping the card dismisses it, for example after the share sheet closes.
        binding.clShare.setOnClickListener { binding.clShare.isVisible = false }
        binding.btnWallpaper.setOnClickListener { applyOrUnlock() }

        // The rewarded ad is preloaded for a locked preset, so the premium dialog can offer it.
        if (isLocked() && RemoteConfigManager.offerRewardedAd && !RewardedSettings.getInstance().isRewardedAdReady) {
            // Only started when no ad is already loaded, so reopening a locked preset does not
            // request a second ad.
            RewardedSettings.getInstance().preloadAd(this)
        }
        // Sets the initial badge, button text and banner.
        refreshLockState()
    }

    override fun onResume() {
        super.onResume()
        // The view's rendering follows the activity: it resumes here and pauses in onPause before
        // super.
        slimeView.onResume()
    }

    override fun onPause() {
        slimeView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Sound is stopped explicitly, since pausing the view does not appear to cover it.
        slimeView.stopSound()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same key as the intent extra; onCreate prefers this value, so a recreate keeps charm
        // moves and colour edits.
        outState.putString(EXTRA_PRESET, preset.serialize())
    }

    /**
     * Asks the store on every call, so purchases and unlocks show up without any cached flag.
     */
    private fun isLocked() = !SlimeShapeStore.isPresetUnlocked(this, preset)

    /** Lock badge and button text follow access; the ad banner shows only without full access. */
    private fun refreshLockState() {
        val locked = isLocked()
        binding.imgLocked.isVisible = locked
        binding.tvWallpaper.setText(if (locked) R.string.slime_unlock else R.string.slime_set_wallpaper)
        // The banner depends on full access, not on this preset. A free or single-unlocked preset
        // without full access still shows it.
        binding.banner.isVisible = !SlimeShapeStore.hasFullAccess(this)
    }

    /**
     * rebuild = false is for changes made while a control is still under the finger or out of
     * sight: slider drags, colour previews and charm drags.
     */
    private fun updatePreset(next: SlimePreset, rebuild: Boolean = true) {
        preset = next
        slimeView.setPreset(next)
        if (rebuild) buildSettings()
    }

    /**
     * While arranging, the arrange bar replaces the bottom bar and the settings panel is closed,
     * so drags reach the slime.
     */
    private fun setArranging(on: Boolean) {
        slimeView.arranging = on
        binding.arrangeBar.isVisible = on
        binding.bottomBar.isVisible = !on
        if (on) binding.settingsPanel.isVisible = false
    }

    private fun applyOrUnlock() {
        if (isLocked()) {
            // A locked preset never reaches staging. Upgrading goes through purchaseLauncher,
            // whose return refreshes the lock state, and the dialog's onUnlocked refreshes it
            // directly.
            PremiumDialog.showPremiumDialog(
                this,
                preset,
                onUpgrade = { purchaseLauncher.launch(Intent(this, PurchaseActivity::class.java)) },
                onUnlocked = { refreshLockState() },
            )
            return
        }
        // The shape is read on the GL thread; the wallpaper starts from the slime as it is now.
        slimeView.requestShape { shape ->
            SlimeShapeStore.saveStaged(this, preset, shape)
            // Runs in the shape callback, so the slime is staged before the chooser's result
            // decides whether to keep or discard it.
            launchWallpaperChooser()
        }
    }

    private fun launchWallpaperChooser() {
        // This action with the service component opens the system preview of this exact wallpaper.
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(this, SlimeWallpaperService::class.java),
        )
        try {
            // The launch throws ActivityNotFoundException when no activity handles the intent,
            // which triggers the fallbacks below.
            wallpaperLauncher.launch(intent)
        } catch (_: ActivityNotFoundException) {
            try {
                // The general chooser leaves picking the slime wallpaper to the user; the same
                // result handler still checks whether it became active.
                wallpaperLauncher.launch(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            } catch (_: ActivityNotFoundException) {
                // With no wallpaper screen at all, the staged slime is dropped at once, because no
                // result will ever arrive to do it.
                SlimeShapeStore.discardStaged(this)
                ToastHelper.show(this, R.string.slime_wallpaper_not_supported)
            }
        }
    }

    /** Captures the next frame into the share card, then shares the card as an image. */
    private fun share() {
        // The frame may arrive off the main thread, so every view update is moved onto the UI
        // thread.
        slimeView.setFrameListener { frame ->
            runOnUiThread {
                binding.imgShareFrame.setImageBitmap(frame)
                binding.clShare.isVisible = true
                // Posted so the card is laid out before it is drawn into a bitmap.
                binding.clShare.post { sendShareIntent() }
            }
        }
    }

    private fun sendShareIntent() {
        // Captures the whole card content, not just the frame, as a bitmap.
        val card = AssetThumbLoader.instance.captureView(binding.clShareContent)
        val uri = card?.let { AssetThumbLoader.getShareUri(this, it) }
        // If capture fails or no share URI can be made, the card is hidden and nothing is sent.
        if (uri == null) {
            binding.clShare.isVisible = false
            return
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.slime_share_text, getString(R.string.app_name)))
            // Lets the receiving app read the image through the URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A null title leaves the chooser's default title.
        startActivity(Intent.createChooser(send, null))
    }

    // ── settings panel ─────────────────────────────────────────────────

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /** Refills the panel from [preset]; called whenever a setting changes the preset's shape of options. */
    private fun buildSettings() {
        // Every rebuild discards the old views and their listeners, so a listener only ever acts
        // on the preset that was current when it was built.
        val list = binding.settingsList
        list.removeAllViews()

        addHeader(R.string.slime_settings_colors)
        val colorRow = row()
        // The index is captured so the picker edits that exact colour slot.
        preset.colors.forEachIndexed { i, color ->
            colorRow.addView(View(this).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                    setStroke(dp(1), 0x33000000)
                }
                // At a density of 3, each swatch is a 120 px circle with a 30 px gap after it.
                layoutParams = LinearLayout.LayoutParams(dp(40), dp(40)).apply { marginEnd = dp(10) }
                setOnClickListener { pickColor(i) }
            })
        }
        list.addView(colorRow)
        // The switch shows on only when the topping is glitter; toggling rebuilds the panel.
        addSwitch(R.string.slime_settings_glitter, preset.topping == SlimeTopping.GLITTER) {
            updatePreset(preset.withGlitter(it))
        }
        // Shimmer counts as on for any positive amount, so the switch only turns it on or off.
        addSwitch(R.string.slime_settings_shimmer, preset.shimmer > 0f) { updatePreset(preset.withShimmer(it)) }

        addHeader(R.string.slime_settings_charms)
        // A row is added to the list when it fills. For example, 14 charms give rows of 6, 6 and
        // 2, and the last row is added after the loop.
        var charmRow = row()
        SlimeCharm.entries.forEach { charm ->
            if (charmRow.childCount == CHARMS_PER_ROW) {
                list.addView(charmRow)
                charmRow = row()
            }
            // Worn charms are opaque and the rest are faded to 0.35, so a tap reads as a toggle.
            val worn = preset.stickers.any { it.charm == charm }
            charmRow.addView(ImageView(this).apply {
                setImageBitmap(charmIcons[charm.ordinal])
                alpha = if (worn) 1f else 0.35f
                // Width 0 with weight 1 splits the row evenly. In a short last row, such as 2
                // cells, each cell takes half the width.
                layoutParams = LinearLayout.LayoutParams(0, dp(44), 1f)
                setOnClickListener { toggleCharm(charm) }
            })
        }
        list.addView(charmRow)
        addSwitch(R.string.slime_settings_show_charms, preset.decorations) { updatePreset(preset.copy(decorations = it)) }
        // Arranging is only offered when at least one charm is visible on the slime.
        if (preset.visibleStickers.isNotEmpty()) addButton(R.string.slime_settings_arrange) { setArranging(true) }

        addHeader(R.string.slime_settings_feel)
        // Elasticity counts only for materials that use it.
        if (preset.material.usesElasticity) {
            // Each lambda reads the current preset when it runs, so a drag on one slider keeps
            // changes made by the others.
            addSlider(R.string.slime_feel_elasticity, preset.elasticity) { preset.copy(elasticity = it) }
        }
        addSlider(R.string.slime_feel_strength, preset.strength) { preset.copy(strength = it) }
        addSlider(R.string.slime_feel_recovery, preset.recovery) { preset.copy(recovery = it) }
        addSlider(R.string.slime_feel_particles, preset.particles) { preset.copy(particles = it) }

        addHeader(R.string.slime_settings_sound)
        val modeRow = row()
        // The sound mode lives in the view and the store, not in the preset, so resetting the
        // slime leaves it unchanged.
        val current = slimeView.sound.mode
        SOUND_MODES.forEach { (mode, label) ->
            modeRow.addView(TextView(this).apply {
                setText(label)
                gravity = android.view.Gravity.CENTER
                setPadding(0, dp(8), 0, dp(8))
                val accent = ContextCompat.getColor(this@SlimePreviewActivity, R.color.slime_accent)
                // The current mode gets white text on an accent fill, and the others get accent
                // text on a clear fill with an accent outline.
                setTextColor(if (mode == current) 0xFFFFFFFF.toInt() else accent)
                background = GradientDrawable().apply {
                    cornerRadius = dp(16).toFloat()
                    setColor(if (mode == current) accent else 0)
                    setStroke(dp(1), accent)
                }
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    .apply { marginEnd = dp(6) }
                // Saves the mode, applies it to the view, then rebuilds so the highlight moves to
                // the tapped pill.
                setOnClickListener {
                    SlimeShapeStore.setSoundMode(this@SlimePreviewActivity, mode)
                    slimeView.sound.mode = mode
                    buildSettings()
                }
            })
        }
        list.addView(modeRow)
        // Saves and applies haptics with no rebuild, since the switch already shows its own new
        // state.
        addSwitch(R.string.slime_settings_haptics, slimeView.sound.hapticsEnabled) {
            SlimeShapeStore.setHapticsEnabled(this, it)
            slimeView.sound.hapticsEnabled = it
        }
        // Reset only shows for a changed slime and returns to the preset's original form.
        if (preset.isModified) addButton(R.string.slime_settings_reset) { updatePreset(preset.original) }
    }

    /** The picker previews on the slime live; cancel puts the colour back. */
    private fun pickColor(index: Int) {
        // Held so every preview, the pick and the cancel all start from the colours before the
        // dialog, not from the last preview.
        val before = preset
        ColorPickerDialog.showColorPicker(
            this,
            before.colors[index],
            onPreview = { updatePreset(before.withColorAt(index, it), rebuild = false) },
            onPick = { updatePreset(before.withColorAt(index, it)) },
            onCancel = { updatePreset(before) },
        )
    }

    private fun toggleCharm(charm: SlimeCharm) {
        // Relies on equality with the current preset to detect the full case; the toast names the
        // limit.
        val next = preset.toggleCharm(charm)
        // toggleCharm returns the same slime when it already wears the most charms it can.
        if (next == preset) {
            ToastHelper.show(this, getString(R.string.slime_charms_full, SlimePreset.MAX_STICKERS))
            return
        }
        updatePreset(next)
    }

    private fun row() = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(0, dp(6), 0, dp(6))
    }

    /**
     * The base for headers, buttons and slider labels: a plain text view in the slime text colour.
     */
    private fun label(text: Int) = TextView(this).apply {
        setText(text)
        setTextColor(ContextCompat.getColor(this@SlimePreviewActivity, R.color.slime_text))
    }

    private fun addHeader(text: Int) {
        binding.settingsList.addView(label(text).apply {
            textSize = 16f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(14), 0, dp(4))
        })
    }

    /**
     * A clickable text line in the accent colour, not a styled button.
     */
    private fun addButton(text: Int, onClick: () -> Unit) {
        binding.settingsList.addView(label(text).apply {
            setTextColor(ContextCompat.getColor(this@SlimePreviewActivity, R.color.slime_accent))
            setPadding(0, dp(10), 0, dp(10))
            setOnClickListener { onClick() }
        })
    }

    /**
     * isChecked is set before the listener is attached, so the initial state does not call
     * onChange.
     */
    private fun addSwitch(text: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
        binding.settingsList.addView(SwitchCompat(this).apply {
            setText(text)
            isChecked = checked
            setOnCheckedChangeListener { _, value -> onChange(value) }
        })
    }

    /** A 0..1 slider; dragging re-tunes the slime without rebuilding the panel under the finger. */
    private fun addSlider(text: Int, value: Float, change: (Float) -> SlimePreset) {
        binding.settingsList.addView(label(text))
        binding.settingsList.addView(SeekBar(this).apply {
            // Maps 0..1 onto 0..100 and truncates: for example, 0.456 shows as 45 and reads back
            // as 0.45.
            max = 100
            progress = (value * 100).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags change the preset; progress set from code is ignored.
                    if (fromUser) updatePreset(change(progress / 100f), rebuild = false)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        })
    }

    companion object {
        /**
         * Serves as both the intent extra key and the saved-state key.
         */
        private const val EXTRA_PRESET = "slime_preset"
        /**
         * Number of charm cells per row in the settings panel.
         */
        private const val CHARMS_PER_ROW = 6

        /**
         * List order is the left-to-right order of the sound pills.
         */
        private val SOUND_MODES = listOf(
            SlimeSoundMode.ASMR to R.string.slime_sound_asmr,
            SlimeSoundMode.SOFT to R.string.slime_sound_soft,
            SlimeSoundMode.BOUNCE to R.string.slime_sound_bounce,
            SlimeSoundMode.OFF to R.string.slime_sound_off,
        )

        /** Opens [preset] as given, customisations included (it travels serialized). */
        fun createIntent(context: Context, preset: SlimePreset): Intent =
            Intent(context, SlimePreviewActivity::class.java).putExtra(EXTRA_PRESET, preset.serialize())
    }
}
