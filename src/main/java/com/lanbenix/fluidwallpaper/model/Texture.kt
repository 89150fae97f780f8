/*
 * Creates one OpenGL texture name when constructed, optionally decodes a source bitmap from the
 * app assets, and uploads an image derived from it that depends on the current view size. The
 * source is kept in originBitmap, and the image actually uploaded is cached in textureBitmap. That
 * cache is rebuilt by AssetThumbLoader.instance.fit only on first load, on a new source from
 * updateBitmap, or when setViewSize reports a changed size. attach and bind only bind the existing
 * texture name for drawing. Construction and every upload call OpenGL, so they need a current GL
 * context on the calling thread.
 */
package com.lanbenix.fluidwallpaper.model

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import app.utils.AssetThumbLoader
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Loads and maintains an OpenGL texture.  */
class Texture(context: Context?, fileName: String?) {
    /**
     * The image last passed to GL; it is reused when the view size has not changed.
     */
    var textureBitmap: Bitmap? = null
    /**
     * Pixel size of the source bitmap, 1 until one is loaded; it is never taken from
     * textureBitmap.
     */
    var width = 1 /* [px] */
    var height = 1 /* [px] */
    var viewWidth = 0
    var viewHeight = 0
    /**
     * Twelve bytes are allocated, but init writes only the first three, as one RGB pixel for the
     * placeholder upload.
     */
    private val byteBuffer = ByteBuffer.allocateDirect(3 * 4)
    /**
     * Texture name from glGenTextures in init.
     */
    private var texture = 0
    /**
     * Source bitmap from the assets or from updateBitmap, kept so that setViewSize can fit it
     * again.
     */
    var originBitmap: Bitmap? = null

    /**
     * Binds this texture to GL_TEXTURE_2D in the given texture unit. Multiple textures may coexist in
     * different texture units.
     *
     * @param textureUnitIndex index of the texture unit
     * @return the given textureUnitIndex
     */
    fun attach(textureUnitIndex: Int): Int {
        // The chosen unit stays active afterwards; for example, index 2 selects GL_TEXTURE2, and
        // the returned 2 is the value a sampler uniform expects.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnitIndex)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        return textureUnitIndex
    }

    /** Binds the texture in texture unit zero.  */
    fun bind() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
    }

    fun setViewSize(mViewWidth: Int, mViewHeight: Int) {
        // For example, two calls with 1080 by 1920 fit the bitmap once, and the second call only
        // uploads the cached textureBitmap again.
        val updateBg = this.viewWidth != mViewWidth || this.viewHeight != mViewHeight
        this.viewWidth = mViewWidth
        this.viewHeight = mViewHeight
        if (originBitmap != null) {
            loadTexture(originBitmap!!, updateBg)
        }
    }

    fun updateBitmap(bitmap: Bitmap) {
        // A new source always forces a fresh fit.
        originBitmap = bitmap
        width = bitmap.width
        height = bitmap.height
        loadTexture(bitmap, true)
    }

    companion object {
        private const val DEFAULT_WRAP = GLES20.GL_REPEAT
    }

    init {
        // Single white pixel used as a placeholder texture image.
        byteBuffer.order(ByteOrder.nativeOrder())
        byteBuffer.put(
            byteArrayOf(
                0xFF.toByte(), // r
                0xFF.toByte(), // g
                0xFF.toByte() // b
            )
        )
        // Rewinds the buffer so that glTexImage2D reads from the first byte.
        byteBuffer.position(0)
        val out = IntArray(1)
        GLES20.glGenTextures(1, out, 0)
        texture = out[0]
        if (context != null) {
            val assetManager = context.assets
            // A null fileName or a failed read leaves originBitmap null, so the texture name stays
            // without image data.
            originBitmap = loadBitmap(assetManager, fileName)
            if (originBitmap != null) {
                width = originBitmap!!.width
                height = originBitmap!!.height
                // viewWidth and viewHeight are still 0 here, so this first fit receives 0 by 0.
                loadTexture(originBitmap!!, true)
            }
        }
    }

    private fun loadBitmap(assetManager: AssetManager, fileName: String?): Bitmap? {
        var `is`: InputStream? = null
        var bitmap: Bitmap? = null
        if (fileName == null) return null
        try {
            `is` = assetManager.open(fileName)
            bitmap = BitmapFactory.decodeStream(`is`)
        } catch (e: IOException) {
            // An IOException from open or decode is printed and null is returned; the stream is
            // still closed in finally.
            e.printStackTrace()
        } finally {
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    Log.e("fileManager", "loadBitmap: error closing input stream")
                    e.printStackTrace()
                }
            }
        }
        return bitmap
    }

    private fun loadTexture(bitmap: Bitmap, updateBg: Boolean) {
        // The cached image is rebuilt only on the first load or when the caller asks for it.
        if (textureBitmap == null || updateBg) {
            val result =
                AssetThumbLoader.instance.fit(bitmap, viewWidth, viewHeight) ?: return
            textureBitmap = result
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, DEFAULT_WRAP)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, DEFAULT_WRAP)

        // Upload the placeholder pixel first, then replace it with the bitmap.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0,  // mip level
            GLES20.GL_RGB,
            1 /* [px] width */,
            1 /* [px] height */,
            0,  // border
            GLES20.GL_RGB,
            GLES20.GL_UNSIGNED_BYTE,
            byteBuffer
        )
        // Uploading the bitmap redefines level 0 with textureBitmap's own size and format, which
        // replaces the 1 by 1 placeholder.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0)
    }
}
