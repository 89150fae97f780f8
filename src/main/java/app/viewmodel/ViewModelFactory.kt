/*
 * Creates each requested ViewModel through ViewModelCreator from its Java class, ignoring extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import extras.ModelExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: KClass<T>,
        extras: ModelExtras
    ): T {
        return ViewModelCreator.create(modelClass.java)
    }
}
