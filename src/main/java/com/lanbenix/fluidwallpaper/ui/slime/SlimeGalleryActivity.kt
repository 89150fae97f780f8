/*
 * Shows slime presets in a two-column grid, filtered by a category picked from a row of chip views
 * built once in onCreate. refreshUi is the one place that restyles the chips and toggles the pro
 * button and banner. It also pushes the filtered list, the active preset id and a lock test to the
 * adapter. It runs on resume, on a chip change, and whenever the purchase or preview screen
 * returns. The chosen category survives recreation through saved instance state.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import adapter.PresetAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.ActivitySlimeGalleryBinding
import app.utils.WindowInsetsHelper
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseActivity
import com.lanbenix.fluidwallpaper.engine.slime.SlimeCategory
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity

class SlimeGalleryActivity : BaseActivity() {

    private val binding by lazy { ActivitySlimeGalleryBinding.inflate(layoutInflater) }

    /**
     * Built during construction with open as the click callback; open touches the activity only
     * when an item is clicked.
     */
    private val adapter = PresetAdapter(::open)
    private var category = SlimeCategory.ALL

    /**
     * Both launchers are registered as property initializers because registration must happen
     * before the activity is started.
     */
    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { refreshUi() }
    private val previewLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { refreshUi() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)
        WindowInsetsHelper.addInsetPadding(binding.root, true, true, true, true, false)

        // A saved name that matches no entry makes valueOf throw; runCatching turns that into
        // null, so the category falls back to ALL.
        category = savedInstanceState?.getString(EXTRA_CATEGORY)?.let {
            runCatching { SlimeCategory.valueOf(it) }.getOrNull()
        } ?: SlimeCategory.ALL

        binding.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // finish is passed as the callback to showAd, so the activity closes only when
                // that callback is invoked.
                InterstitialAdManager.getInstance().showAd(this@SlimeGalleryActivity) { finish() }
            }
        })
        binding.btnPro.setOnClickListener {
            purchaseLauncher.launch(Intent(this, PurchaseActivity::class.java))
        }

        binding.rvSlime.layoutManager = GridLayoutManager(this, 2)
        binding.rvSlime.adapter = adapter

        // Chips must exist before the first refreshUi in onResume, or its styling loop would find
        // no children.
        addCategoryChips()
    }

    override fun onResume() {
        super.onResume()
        refreshUi()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_CATEGORY, category.name)
    }

    private fun addCategoryChips() {
        // Converts dp to pixels; at density 2.0 this gives 32 px horizontal and 16 px vertical
        // padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val small = (8 * resources.displayMetrics.density).toInt()
        SlimeCategory.entries.forEach { cat ->
            val chip = TextView(this).apply {
                setText(cat.labelRes)
                // refreshUi compares this tag with category to decide which chip is styled as
                // selected.
                tag = cat
                textSize = 14f
                setPadding(pad, small, pad, small)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = small }
                setOnClickListener {
                    // Tapping the already selected chip does nothing, so the list is not reloaded
                    // and the scroll position is kept.
                    if (category != cat) {
                        category = cat
                        refreshUi()
                        binding.rvSlime.scrollToPosition(0)
                    }
                }
            }
            binding.categoryRow.addView(chip)
        }
    }

    private fun open(preset: SlimePreset) {
        // If this preset is the one on the active wallpaper, open the applied copy;
        // otherwise open the preset itself.
        val applied = SlimeShapeStore.loadAppliedPreset(this)
        // The applied copy is used only when the wallpaper is active and its id matches. In every
        // other case the preset is opened as listed.
        val toOpen = if (SlimeShapeStore.isWallpaperActive(this) && applied.id == preset.id) {
            applied
        } else {
            preset
        }
        previewLauncher.launch(SlimePreviewActivity.createIntent(this, toOpen))
    }

    private fun refreshUi() {
        val isPremium = SlimeShapeStore.hasFullAccess(this)
        binding.btnPro.visibility = if (isPremium) View.GONE else View.VISIBLE
        binding.banner.visibility = if (isPremium) View.GONE else View.VISIBLE

        val density = resources.displayMetrics.density
        val accent = ContextCompat.getColor(this, R.color.slime_accent)
        for (i in 0 until binding.categoryRow.childCount) {
            // The cast relies on categoryRow holding only the TextView chips added in
            // addCategoryChips.
            val chip = binding.categoryRow.getChildAt(i) as TextView
            val selected = chip.tag == category
            chip.background = GradientDrawable().apply {
                cornerRadius = 20 * density
                setColor(if (selected) accent else Color.WHITE)
                setStroke(
                    (1 * density).toInt(),
                    if (selected) accent else ContextCompat.getColor(this@SlimeGalleryActivity, R.color.slime_chip_stroke),
                )
            }
            chip.setTextColor(if (selected) Color.WHITE else accent)
            if (selected) {
                // Posting waits for layout so chip.left and width are measured. For example, left
                // 300 and width 100 in a 400-wide scroll view give 350 - 200 = 150; a negative
                // result is clamped to 0.
                binding.categoryScroll.post {
                    val scrollX = (chip.left + chip.width / 2) - binding.categoryScroll.width / 2
                    binding.categoryScroll.smoothScrollTo(scrollX.coerceAtLeast(0), 0)
                }
            }
        }

        // When the wallpaper is not active, activeId stays null, so no item in the grid is treated
        // as active.
        val activeId = if (SlimeShapeStore.isWallpaperActive(this)) {
            SlimeShapeStore.loadAppliedPreset(this).id
        } else {
            null
        }
        // The lambda returns true for presets that are locked, which is the inverse of
        // isPresetUnlocked.
        adapter.setPresets(SlimePreset.filterByCategory(category), activeId) { preset ->
            !SlimeShapeStore.isPresetUnlocked(this, preset)
        }
    }

    companion object {
        const val EXTRA_CATEGORY = "slime_category"
    }
}
