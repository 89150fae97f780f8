@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

// Minimum debug metadata versions that carry variable names and line numbers.
private const val VERSION_WITH_NAMES = 1
private const val VERSION_WITH_LINES = 2

private fun BaseContinuationImpl.getDebugMetadata(): DebugMetadata? =
    javaClass.getAnnotation(DebugMetadata::class.java)

/**
 * The stored label is one past the array index, e.g. label 3 gives index 2. A missing or non-Int
 * field gives 0, which becomes -1.
 */
private fun BaseContinuationImpl.getLabelIndex(): Int = try {
    val labelField = javaClass.getDeclaredField("label")
    labelField.isAccessible = true
    val labelValue = labelField.get(this) as? Int ?: 0
    labelValue - 1
} catch (e: Exception) {
    -1
}

/** Return a line number of yet reached suspension point or -1 if it cannot be evaluated. */
internal val BaseContinuationImpl.lineNumber: Int
    get() {
        val metadata = getDebugMetadata() ?: return -1
        if (metadata.v() < VERSION_WITH_LINES) return -1
        val labelIndex = getLabelIndex()
        if (labelIndex < 0) return -1
        // Guards against a label past the end of the line table.
        if (labelIndex >= metadata.nl().size) return -1
        return metadata.nl()[labelIndex]
    }

/**
 * Return the spilled field names paired with their variable names, as of the current
 * suspension point. Returns null if it cannot be evaluated.
 */
internal val BaseContinuationImpl.spilledVariableFieldMapping: Array<String>?
    get() {
        val metadata = getDebugMetadata() ?: return null
        if (metadata.v() < VERSION_WITH_NAMES) return null
        val result = mutableListOf<String>()
        val labelIndex = getLabelIndex()
        // Each matching index adds two strings in a fixed order, so the array has even length; two
        // entries at this index give four strings.
        for (i in metadata.i().indices) {
            if (metadata.i()[i] != labelIndex) {
                continue
            }
            result.add(metadata.s()[i])
            result.add(metadata.n()[i])
        }
        return result.toTypedArray()
    }

/** Generate a stack trace element with the debug-metadata information. */
internal val BaseContinuationImpl.stackTraceElement: StackTraceElement?
    get() {
        val metadata = getDebugMetadata() ?: return null
        if (metadata.v() < VERSION_WITH_NAMES) return null
        val label = getLabelIndex()
        // Without a readable label, the element carries line -1.
        val lineNumber = if (label < 0) -1 else metadata.l()[label]
        val moduleName = ModuleNameResolver.resolveModuleName(this)
        // When a module name resolves, it prefixes the class, as in "mod/ClassName".
        val className = moduleName?.let { "$it/" + metadata.c() } ?: metadata.c()
        return StackTraceElement(className, metadata.m(), metadata.f(), lineNumber)
    }
