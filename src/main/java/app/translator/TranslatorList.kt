/*
 * Wraps a read-only list of v0_2 values in the translators property.
 */
package app.translator

import kotlin.reflect.jvm.internal.impl.types.v0_2

class TranslatorList(val translators: List<v0_2>)
