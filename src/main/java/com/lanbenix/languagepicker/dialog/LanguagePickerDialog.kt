/*
 * Builds an AlertDialog around a RecyclerView of the locales LocaleManager returns for
 * options.limit. newInstance sets the options and the callback. A tap switches the app language
 * through LocaleManager, and the callback fires once that switch completes. The callback is
 * cleared after its first use, so the caller hears from it at most once, with the chosen language
 * or with null from onCancel.
 */
package com.lanbenix.languagepicker.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.languages.LanguageAdapter
import app.locale.LocaleManager
import app.model.Language
import com.lanbenix.fluidwallpaper.R
import extensions.LanguageOptions
import ui.capitalize

/**
 * The language list as a dialog: a choice sets the app language, calls back with it and closes;
 * closing without a choice calls back with null.
 */
class LanguagePickerDialog : DialogFragment() {
    private var options = LanguageOptions.Default
    private var onLanguageSelected: ((Language?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val locales = LocaleManager.getLocaleList(requireContext(), options.limit)
        // mapNotNull drops null entries. Each locale becomes a Language named in its own language
        // (French shows as français), capitalized for that locale, with its BCP 47 tag as code.
        val languages = (0 until locales.size()).mapNotNull { locales.get(it) }
            .map { Language(it, it.getDisplayLanguage(it).capitalize(it), it.toLanguageTag()) }
        val adapter = LanguageAdapter { index ->
            val language = languages[index]
            LocaleManager.setAppLanguage(requireContext(), language.locale) {
                onLanguageSelected?.invoke(language)
                // Cleared so the callback cannot fire a second time from this dialog.
                onLanguageSelected = null
                dismiss()
            }
        }
        adapter.setLanguages(languages.toMutableList())
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.lp_choose_language)
            .setView(list)
            .create()
    }

    /**
     * Runs only when the dialog is cancelled, by back or a tap outside, not on dismiss().
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onLanguageSelected?.invoke(null)
        onLanguageSelected = null
    }

    companion object {
        /**
         * Fragment tag to pass to show().
         */
        const val tag = "LanguagePickerDialog"

        /**
         * Fills the fields of a new dialog before it is shown. Omitted arguments give
         * LanguageOptions.Default and no callback.
         */
        fun newInstance(
            options: LanguageOptions = LanguageOptions.Default,
            onLanguageSelected: ((Language?) -> Unit)? = null,
        ) = LanguagePickerDialog().apply {
            this.options = options
            this.onLanguageSelected = onLanguageSelected
        }
    }
}
