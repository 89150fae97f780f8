/*
 * Links a GL program from two shader handles and caches the location of each active uniform by
 * name. Callers then bind it and look up locations without querying GL again. Every GL call here
 * needs a current GL context on the calling thread.
 */
package com.lanbenix.fluidwallpaper.model

import android.opengl.GLES20
import java.nio.IntBuffer

class Program(fragmentShader: Int, vertexShader: Int) {

    val program = GLES20.glCreateProgram()
    /**
     * Holds an empty map only until init replaces it with the queried locations.
     */
    var uniforms: Map<String, Int> = mutableMapOf()

    init {
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glLinkProgram(program)
        uniforms = getUniforms(program)
    }

    fun bind() {
        GLES20.glUseProgram(program)
    }

    private fun getUniforms(program: Int): Map<String, Int> {
        val result = mutableMapOf<String, Int>()
        val num = IntArray(1)
        // Only active uniforms are counted, so a uniform that the linked shaders never use gets no
        // entry in the map.
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, num, 0)

        val sizebuffer = IntBuffer.allocate(1)
        val typebuffer = IntBuffer.allocate(1)

        for (i in 0 until num[0]) {
            // The size and type outputs are filled but ignored; only the returned name is used as
            // the map key.
            val name = GLES20.glGetActiveUniform(program, i, sizebuffer, typebuffer)
            val uniformPointer = GLES20.glGetUniformLocation(program, name)
            result[name] = uniformPointer
        }
        return result
    }
}
