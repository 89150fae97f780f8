/*
 * Holds an id together with optional raw pixels and albedo and relief bitmaps.
 */
package app.render

import android.graphics.Bitmap

class CachedTexture(
    val id: String,
    val pixels: IntArray?,
    val albedo: Bitmap?,
    val relief: Bitmap?
)
