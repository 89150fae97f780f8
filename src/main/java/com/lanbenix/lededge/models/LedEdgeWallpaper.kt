/*
 * Wallpaper description that can be written to a Parcel, holding name, category, background, color
 * strings and border shape, with isPro defaulting to true.
 */
package com.lanbenix.lededge.models

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class LedEdgeWallpaper(
    val name: String,
    val category: String,
    var backgroundName: String = "",
    var backgroundUri: Uri? = null,
    var colors: List<String> = listOf(),
    var borderShape: String = "line",
    var isPro: Boolean = true
) : Parcelable {

    // Not written to the parcel and not part of equals/hashCode/copy
    @IgnoredOnParcel
    var icon: Icon? = null
}
