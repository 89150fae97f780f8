/*
 * Pairs a GL texture with its framebuffer, size and texel size.
 */
package com.lanbenix.fluidwallpaper.model

import android.opengl.GLES20

data class FBO(
    val texture: Int,
    val frameBuffer: Int,
    val width: Int,
    val height: Int,
    val texelSizeX: Float,
    val texelSizeY: Float,
) {
    /**
     * For example, id 2 activates GL_TEXTURE2, binds texture and returns 2.
     */
    fun attach(id: Int): Int {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + id)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        return id
    }
}
