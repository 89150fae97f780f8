/*
 * Finds by reflection the Java module name of a continuation's class, which is used to prefix
 * stack trace class names. The Method handles are looked up once and cached. If any lookup throws,
 * the unresolvedInfo sentinel is cached instead, so later calls return null without retrying.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

// Reflective access to the Java module API, cached after the first lookup.
internal object ModuleNameResolver {
    private val unresolvedInfo = ModuleInfo(null, null, null)
    private var cachedInfo: ModuleInfo? = null

    private fun resolveModuleInfo(continuation: BaseContinuationImpl): ModuleInfo {
        return try {
            // A runtime that lacks the module API throws here and takes the catch path.
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val moduleClass = continuation.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val descriptorClass = continuation.javaClass.classLoader
                .loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = descriptorClass.getDeclaredMethod("name")
            ModuleInfo(getModuleMethod, getDescriptorMethod, nameMethod).also {
                cachedInfo = it
            }
        } catch (e: Exception) {
            unresolvedInfo.also { cachedInfo = it }
        }
    }

    fun resolveModuleName(continuation: BaseContinuationImpl): String? {
        // The continuation only supplies the class loader for the first lookup; later calls reuse
        // the cache whatever continuation is passed.
        val info = cachedInfo ?: resolveModuleInfo(continuation)
        if (info === unresolvedInfo) return null
        // Each invoke can yield null, and a name that is not a String also ends in null.
        val module = info.getModuleMethod?.invoke(continuation.javaClass) ?: return null
        val descriptor = info.getDescriptorMethod?.invoke(module) ?: return null
        return info.nameMethod?.invoke(descriptor) as? String
    }

    private class ModuleInfo(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?,
    )
}
