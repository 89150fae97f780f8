/*
 * Parcelable data holder pairing lists of video and video-thumbnail strings with folder, name and
 * thumbnail strings, plus an optional mutable image_url.
 */
package com.lanbenix.lededge.models

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BackgroundThumbnail(
    val video: List<String>,
    val video_thumbnail: List<String>,
    val folder: String,
    val name: String,
    val thumbnail: String,
    val thumbnail_folder: String,
    var image_url: Uri? = null
) : Parcelable
