/*
 * Holds two LiveData values: the language list, filled once at construction from LocaleManager's
 * installed locale items, and the selected index, which starts at NO_POSITION.
 */
package app.languages

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.locale.LocaleManager
import app.model.Language

class LanguageViewModel(application: Application) : AndroidViewModel(application) {
    private val languages = MutableLiveData<MutableList<Language>>()
    private var selectedIndex = MutableLiveData(RecyclerView.NO_POSITION)

    init {
        languages.setValue(
            LocaleManager
                .getInstalledLocaleItems(application).toMutableList()
        )
    }

    fun getLanguages(): MutableLiveData<MutableList<Language>> {
        return languages
    }

    fun getSelectedIndex(): MutableLiveData<Int> {
        return selectedIndex
    }

    /**
     * Replaces the LiveData object itself, so observers of the earlier object from
     * getSelectedIndex see no further updates.
     */
    fun setSelectedIndex(selectedIndex: MutableLiveData<Int>) {
        this.selectedIndex = selectedIndex
    }
}
