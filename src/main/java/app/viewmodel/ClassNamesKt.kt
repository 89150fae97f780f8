package app.viewmodel

import kotlin.reflect.KClass

/**
 * Returns the fully qualified name of this class, or null if it has none.
 */
fun <T: Any> KClass<T>.qualifiedNameOf(): String? = qualifiedName
