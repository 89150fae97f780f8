/*
 * Shows the language list in a RecyclerView and hands the user's pick to LocaleManager. Both the
 * list and the selected index are LiveData in LanguageViewModel, so they survive a configuration
 * change, and the adapter starts from the stored index. A tap stores the index, looks the language
 * up in the current list and asks LocaleManager to switch. Only the switch's completion callback
 * sets RESULT_OK and finishes.
 */
package com.lanbenix.languagepicker.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.languages.LanguageAdapter
import app.languages.LanguageViewModel
import app.locale.LocaleManager
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.languagepicker.extensions.applyEdgeToEdgeStyle
import ui.applyInsetsPadding

/**
 * The language screen: the app's languages (the device's first) with their flags. A choice sets the
 * app language and returns RESULT_OK to the caller.
 */
class LanguageActivity : AppCompatActivity() {
    /**
     * The lookup happens on first use, after the activity exists; ViewModelProvider returns the
     * same instance after recreation.
     */
    private val viewModel by lazy { ViewModelProvider(this)[LanguageViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyEdgeToEdgeStyle()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        // RecyclerView.NO_POSITION (-1) when no index is stored, so no row starts selected.
        val adapter = LanguageAdapter(viewModel.getSelectedIndex().value ?: RecyclerView.NO_POSITION) { index ->
            viewModel.getSelectedIndex().value = index
            // If the list has not loaded or the index is out of range, the tap only records the
            // index and no language changes.
            val language = viewModel.getLanguages().value?.getOrNull(index) ?: return@LanguageAdapter
            LocaleManager.setAppLanguage(this, language.locale) {
                setResult(RESULT_OK)
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.rvLanguage).apply {
            applyInsetsPadding()
            layoutManager = LinearLayoutManager(this@LanguageActivity)
            this.adapter = adapter
        }
        // Each new list replaces the adapter's contents; the observer stops with this activity's
        // lifecycle.
        viewModel.getLanguages().observe(this) { adapter.setLanguages(it) }
    }
}
