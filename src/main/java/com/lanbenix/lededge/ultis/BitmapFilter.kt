package com.lanbenix.lededge.ultis

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import kotlin.math.max

object BitmapFilter {
    /** The bitmap scaled to cover width x height and cropped to it, centred; null for an empty size. */
    fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return null
        val scale = max(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val srcW = (width / scale).toInt().coerceIn(1, bitmap.width)
        val srcH = (height / scale).toInt().coerceIn(1, bitmap.height)
        val left = (bitmap.width - srcW) / 2
        val top = (bitmap.height - srcH) / 2
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, Rect(left, top, left + srcW, top + srcH), Rect(0, 0, width, height), null)
        return out
    }
}
