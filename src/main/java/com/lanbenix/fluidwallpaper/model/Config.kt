/*
 * Holds the fluid simulation and rendering settings as one mutable object with a default for every
 * field, and turns its current values into indented JSON through Gson.
 */
package com.lanbenix.fluidwallpaper.model

import com.google.gson.GsonBuilder

/**
 * Since every property is a var in the primary constructor, editing one changes equals and
 * hashCode, so an instance kept in a hash set or used as a map key can become unfindable.
 */
data class Config(
    var simResolution: Int = 128,
    var dyeResolution: Int = 512,
    var densityDissipation: Float = 2f,
    var velocityDissipation: Float = 0.2f,
    var pressure: Float = 0.8f,
    var pressureIteration: Int = 20,
    var curl: Float = 30f,
    var splatRadius: Float = 0.1f,
    var splatForce: Float = 6000f,
    var shading: Boolean = true,
    var colorful: Boolean = true,
    var colorUpdateSpeed: Float = 5.0f,
    var pause: Boolean = false,
    var backgroundColor: String = "#000000",
    var transparent: Boolean = false,
    var bloom: Boolean = true,
    var bloomIterations: Int = 8,
    var bloomResolution: Int = 256,
    var bloomIntensity: Float = 0.8f,
    var bloomThreshold: Float = 0.6f,
    var bloomSoftKnee: Float = 0.7f,
    var sunrays: Boolean = true,
    var sunraysResolution: Int = 196,
    var sunraysWeight: Float = 1.0f,
    var star: Boolean = false,
    var backgroundMode: BackgroundMode = BackgroundMode.DEFAULT,
    var colors: List<String> = emptyList(),
    var isSoleColor: Boolean = false,
    var longPressMode: LongPressMode = LongPressMode.STREAM_SOURCE,
    var isAutoRun: Boolean = false,
    var gravityStrength: Float = 0f,
    var fluidMaterial: String = "water",
    var persistentFluid: Boolean = false
) {
    fun toJson(): String {
        // A new Gson is built on each call, and pretty printing makes the output span several
        // indented lines.
        val gson = GsonBuilder().setPrettyPrinting().create()
        // The colors list comes out as a JSON array, and an empty list as [].
        return gson.toJson(this)
    }
}
