package com.lanbenix.tormezo

import android.util.Log

/** Ad ids that replace the baked ones, slot by slot; AdsConstant reads them. */
object AdIdOverrides {
    enum class Source { REMOTE_CONFIG }

    @Volatile
    private var overrides: Map<AdSlot, String> = emptyMap()

    fun setOverrides(values: Map<AdSlot, String>, source: Source, version: String) {
        overrides = HashMap(values)
        Log.i("AdIdOverrides", "${values.size} ad id(s) from $source, version=$version")
    }

    @JvmStatic
    fun get(slot: AdSlot): String? = overrides[slot]
}
