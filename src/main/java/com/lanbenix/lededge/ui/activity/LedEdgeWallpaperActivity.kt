/*
 * Hosts the edge-lighting picker, placing a LiveWallpaperFragment in the container under a fixed
 * tag and routing toolbar buttons and the fragment's page changes to navigation. Purchase state in
 * AdsConstant controls the pro button, the banner and the bottom inset padding. This state is
 * reread in onResume and set after a successful result from purchaseLauncher. While the activity
 * is visible, it broadcasts a stop request to this app's live wallpaper, and onStop broadcasts a
 * run request.
 */
package com.lanbenix.lededge.ui.activity

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.wallpaper.util.addFragmentIfAbsent
import app.wallpaper.util.applyInsetsPadding
import app.wallpaper.util.launchIfDeclared
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.databinding.ActivityLedEdgeWallpaperBinding
import com.lanbenix.lededge.ui.fragment.LiveWallpaperFragment
import com.lanbenix.lededge.ui.viewmodel.WallpaperViewModel
import com.lanbenix.lededge.ultis.AppTracker

class LedEdgeWallpaperActivity : AppCompatActivity() {
    private val binding by lazy { createBinding() }
    private var purchaseActivityClassName: String? = null

    /**
     * Reuses a fragment restored under the tag that showLiveWallpaperFragment adds with, so a
     * recreated activity does not get a second copy.
     */
    private val liveWallpaperFragment by lazy { findOrCreateLiveWallpaperFragment() }
    private val viewModel: WallpaperViewModel by viewModels()

    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPurchaseResult(it)
        }

    private fun createBinding() =
        ActivityLedEdgeWallpaperBinding.inflate(layoutInflater)

    private fun findOrCreateLiveWallpaperFragment(): LiveWallpaperFragment {
        return (supportFragmentManager.findFragmentByTag("NewLiveWallpaperFragment") as? LiveWallpaperFragment)
            ?: LiveWallpaperFragment()
    }

    private fun setupClickListeners() = with(binding) {
        // Hidden once purchased; onResume and onPurchaseResult repeat this so the button follows
        // later purchase changes.
        btnPro.isVisible = !AdsConstant.isPurchased

        btnBack.setOnClickListener { onBackClick() }
        btnPro.setOnClickListener { onProClick() }
        liveWallpaperFragment.setPageSelectedListener { updateEdgeSettingsVisibility(it) }
        btnPreview.setOnClickListener { onPreviewClick() }
    }

    private fun onBackClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onProClick() {
        // The name comes from the launching intent; without that extra, a click does nothing.
        purchaseActivityClassName?.let {
            launchIfDeclared(it, purchaseLauncher)
        }
    }

    private fun updateEdgeSettingsVisibility(position: Int) {
        // The edge settings button shows only past the first page: position 0 hides it and
        // position 1 shows it. The listener is replaced on each page change.
        liveWallpaperFragment.binding.btnEdgeSettings.isVisible = position > 0
        liveWallpaperFragment.binding.btnEdgeSettings.setOnClickListener { onPreviewClick() }
    }

    private fun onPreviewClick() {
        startActivity(Intent(this, PreviewActivity::class.java))
    }

    private fun finishActivity() {
        finish()
    }

    private fun onPurchaseResult(result: ActivityResult) {
        // Only a successful result sets the shared flag, and the pro button and banner hide at
        // once rather than at the next onResume.
        if (result.resultCode == Activity.RESULT_OK) {
            AdsConstant.isPurchased = true
            binding.btnPro.isVisible = !AdsConstant.isPurchased
            binding.banner.isVisible = !AdsConstant.isPurchased
            viewModel.emitDownloadEventsIfEnabled()
        }
    }

    private fun stopLiveWallpaper() = try {
        // The stop request goes out only when the current live wallpaper belongs to this package;
        // a null wallpaperInfo skips it.
        WallpaperManager.getInstance(this).wallpaperInfo?.let {
            if (it.packageName == packageName) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper").putExtra(
                        "com.cutestudio.edge.lighting.colors.actionStopLiveWallpaper", "stop"
                    )
                )
            }
        }
        // Gives the try branch a Unit value to match the catch branch.
        Unit
    } catch (e: Exception) {
        e.printStackTrace()
    }


    private fun handleBackPress(callback: OnBackPressedCallback) {
        InterstitialAdManager.getInstance().showAd(
            this
        ) {
            finishActivity()
        }
    }

    private fun showLiveWallpaperFragment(fragment: Fragment) {
        // A commit after state is saved would throw, so the transaction is skipped in that state.
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction()
                .addFragmentIfAbsent(
                    this,
                    R.id.fragmentContainer,
                    fragment,
                    "NewLiveWallpaperFragment"
                )
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.btnPro.isVisible = !AdsConstant.isPurchased
        binding.banner.isVisible = !AdsConstant.isPurchased
        stopLiveWallpaper()
    }

    override fun onStop() {
        super.onStop()
        // Same action as the stop request in onResume, but with "run", once the activity is no
        // longer visible.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper").putExtra(
                "com.cutestudio.edge.lighting.colors.actionStopLiveWallpaper", "run"
            )
        )
    }

    private fun applyWindowInsets() {
        binding.root.applyInsetsPadding(
            top = true,
            bottom = !AdsConstant.isPurchased,
            left = true,
            right = true,
            consumeInsets = false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the window draws behind both system bars
        // from the start.
        enableEdgeToEdge( SystemBarStyle.dark(0), SystemBarStyle.dark(0))
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        applyWindowInsets()
        setSupportActionBar(binding.toolbar)
        showLiveWallpaperFragment(liveWallpaperFragment)
        setupClickListeners()
        // Read after the listeners are set, which works because onProClick reads the field only at
        // click time.
        purchaseActivityClassName = intent.getStringExtra(EXTRA_PURCHASE_ACTIVITY_CLASS_NAME)
        liveWallpaperFragment.setPurchaseActivityClassName(purchaseActivityClassName)

        // Replaces default back handling: it shows an interstitial and finishes only when the ad
        // manager calls back. btnBack goes through this path too.
        onBackPressedDispatcher.addCallback {
            handleBackPress(this)
        }
        AppTracker.register(this)
    }

    companion object {
        const val EXTRA_PURCHASE_ACTIVITY_CLASS_NAME = "EXTRA_PURCHASE_ACTIVITY_CLASS_NAME"
    }


}
