package com.lanbenix.fluidwallpaper.ui.theme

import adapter.ThemeAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.ThemeBinding
import app.utils.AnalyticsLogger
import app.utils.ConfigUtils
import com.google.android.material.tabs.TabLayout
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseActivity
import com.lanbenix.fluidwallpaper.model.AsyncCallback
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.tormezo.AdsConstant
import extensions.ToastHelper

/**
 * The theme list: the built-in themes, then those of the downloaded theme tree, filtered by the
 * category tabs. A tap opens the new-engine preview for a new-engine theme, else the classic
 * preview; a remote theme's files are downloaded first.
 */
class ThemeActivity : BaseActivity() {
    private val binding by lazy { ThemeBinding.inflate(layoutInflater) }
    private val adapter = ThemeAdapter { theme, _ -> openTheme(theme) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvTheme.layoutManager = GridLayoutManager(this, 2)
        binding.rvTheme.adapter = adapter
        val themes = ConfigUtils.instance.loadThemes(this)
        adapter.setThemes(themes)

        // All, Pro, then each category the themes name; a tab's tag is its ThemeAdapter filter.
        val tabs = listOf("" to getString(R.string.theme_tab_all), "pro" to getString(R.string.theme_tab_pro)) +
            themes.map { it.category }.filter { it.isNotEmpty() }.distinct().map { it to it }
        for ((filter, label) in tabs) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(label).setTag(filter))
        }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val filter = tab.tag as String
                AnalyticsLogger.getInstance().logThemeCategoryClick(this@ThemeActivity, tab.text.toString())
                adapter.filter.filter(filter)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onResume() {
        super.onResume()
        binding.banner.visibility = if (AdsConstant.isPurchased) View.GONE else View.VISIBLE
    }

    private fun openTheme(theme: Theme) {
        AnalyticsLogger.getInstance().logPreviewTheme(this, theme.name)
        if (theme.isNewEngine) {
            startActivity(Intent(this, NewThemePreviewActivity::class.java).putExtra("theme", theme))
        } else if (theme.isLocal || ConfigUtils.instance.hasAssets(this, theme)) {
            startActivity(Intent(this, ThemePreviewActivity::class.java).putExtra("theme", theme))
        } else {
            val files = listOf(theme.thumbnailName, theme.backgroundName, theme.videoName, theme.frontName)
                .filterNotNull().filter { it.isNotEmpty() }.distinct()
            download(theme, files)
        }
    }

    /**
     * Downloads the theme's files one after another into theme/<name>, then opens it. A failed
     * download deletes what came of the theme and says so.
     */
    private fun download(theme: Theme, files: List<String>) {
        if (files.isEmpty()) {
            startActivity(Intent(this, ThemePreviewActivity::class.java).putExtra("theme", theme))
            return
        }
        ConfigUtils.instance.downloadThemeFile(this, files.first(), ConfigUtils.THEME_FOLDER + "/" + theme.name, object : AsyncCallback {
            override fun onSuccess() {
                download(theme, files.drop(1))
            }

            override fun onError() {
                AnalyticsLogger.getInstance().logDownloadError(this@ThemeActivity, theme.name)
                ConfigUtils.instance.deleteThemeFiles(this@ThemeActivity, theme)
                ToastHelper.show(this@ThemeActivity, R.string.error)
            }
        })
    }
}
