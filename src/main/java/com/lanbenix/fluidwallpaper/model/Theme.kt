/*
 * Holds the settings of one wallpaper theme and carries them across an Android Parcel or into
 * JSON. writeToParcel writes the constructor properties in declaration order, and
 * Creator.createFromParcel reads them back in the same order as positional constructor arguments.
 * A change to the fields must therefore be made in both places, in the same order. Nullable
 * numbers and flags are sent as a presence int followed by the value. isSelected is outside the
 * constructor and is never parcelled.
 */
package com.lanbenix.fluidwallpaper.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.GsonBuilder

/**
 * category, isPro, density, velocity, radius, isAutoRun and isCustom have no defaults, so every
 * caller must supply them.
 */
open class Theme(
    var name: String = "",
    var colors: List<String> = emptyList(),
    var colorful: Boolean = true,
    var backgroundColor: String = "#000000",
    var star: Boolean = false,

    var thumbnailName: String = "",
    var backgroundName: String = "",
    var videoName: String? = "",

    @Deprecated("Use thumbnailName instead")
    var thumbnailUrl: String = "",

    @Deprecated("Use backgroundName instead")
    var backgroundUrl: String = "",

    @Deprecated("Use videoName instead")
    var videoUrl: String? = "",

    var frontName: String? = "",

    @Deprecated("Use frontName instead")
    var frontUrl: String? = "",

    var viscosity: Float = 30f,
    var isLocal: Boolean = false,
    var simRes: Int = 128,
    var isSoleColor: Boolean = false,

var category: String,
var isPro: Boolean,

var density: Float?,
var velocity: Float?,
var radius: Float?,

var isAutoRun: Boolean?,
var isCustom: Boolean?,
var isCustomBackground: Boolean = false,
var isNewEngine: Boolean = false

) : Parcelable {

    /**
     * This is not parcelled, so a Theme rebuilt from a Parcel starts with false.
     */
    var isSelected: Boolean = false

    /**
     * The write order here is the contract that createFromParcel relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(colors)
        // Booleans are sent as 1 or 0 and read back as != 0.
        parcel.writeInt(if (colorful) 1 else 0)
        parcel.writeString(backgroundColor)
        parcel.writeInt(if (star) 1 else 0)
        parcel.writeString(thumbnailName)
        parcel.writeString(backgroundName)
        parcel.writeString(videoName)
        // Deprecated fields are still written, because the reader expects them at these positions.
        parcel.writeString(thumbnailUrl)
        parcel.writeString(backgroundUrl)
        parcel.writeString(videoUrl)
        parcel.writeString(frontName)
        parcel.writeString(frontUrl)
        parcel.writeFloat(viscosity)
        parcel.writeInt(if (isLocal) 1 else 0)
        parcel.writeInt(simRes)
        parcel.writeInt(if (isSoleColor) 1 else 0)
        parcel.writeString(category)
        parcel.writeInt(if (isPro) 1 else 0)

        // For example, density 2.5 writes 1 then 2.5f, while null writes only 0.
        density?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)

        velocity?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)

        radius?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)

        // A nullable Boolean takes two ints when present: true writes 1,1 and false writes 1,0,
        // while null writes just 0.
        isAutoRun?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        isCustom?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeInt(if (isCustomBackground) 1 else 0)
        parcel.writeInt(if (isNewEngine) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * A new Gson is built on each call, and the pretty-printed output includes isSelected and the
     * deprecated fields.
     */
    fun toJson(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

    class Creator : Parcelable.Creator<Theme> {
        /**
         * The !! reads throw NullPointerException if a null string arrives at a non-null position;
         * videoName, videoUrl, frontName and frontUrl are read as nullable.
         */
        override fun createFromParcel(parcel: Parcel): Theme = Theme(
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readFloat(),
            if (parcel.readInt() == 0) null else parcel.readFloat(),
            if (parcel.readInt() == 0) null else parcel.readFloat(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<Theme?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Theme> = Creator()
    }
}
