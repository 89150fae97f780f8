package app.languages

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.l0_2
import androidx.recyclerview.widget.RecyclerView
import app.locale.LocaleManager
import app.model.Language

class LanguageViewModel(application: Application) : AndroidViewModel(application) {
    private val languages = l0_2<MutableList<Language>>()
    private var selectedIndex = l0_2(RecyclerView.NO_POSITION)

    /**
     * Installed locales are read once, when the view model is created.
     */
    init {
        languages.r(
            LocaleManager
                .getInstalledLocaleItems(application)
        )
    }

    fun getLanguages(): l0_2<MutableList<Language>> {
        return languages
    }

    fun getSelectedIndex(): l0_2<Int> {
        return selectedIndex
    }

    /**
     * This swaps the holder itself, so anyone keeping the object returned earlier by
     * getSelectedIndex still sees the old one.
     */
    fun setSelectedIndex(selectedIndex: l0_2<Int>) {
        this.selectedIndex = selectedIndex
    }
}
