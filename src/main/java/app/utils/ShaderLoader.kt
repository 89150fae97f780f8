/*
 * Loads GLSL source from raw resources, expanding #include lines recursively, and compiles it with
 * optional #define lines placed in front. readShaderSource produces the text and compileShader
 * passes it to GLES20, which needs a current GL context on the calling thread.
 */
package app.utils

import android.content.res.Resources
import android.opengl.GLES20
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ShaderLoader {
    /**
     * Captures the include name up to the first dot or quote. For example, #include "noise.glsl"
     * yields noise, which is then looked up as a raw resource.
     */
    val includePattern = "#include \"([^\".]+).*\"".toRegex()


    /**
     * Null or empty defines return the source unchanged. For example, ["A", "B"] prepends "#define
     * A\n#define B\n".
     */
    fun prependDefines(source: String, defines: List<String>?): String {
        if (defines == null) {
            return source
        }
        var definesStr = ""
        for (define in defines) {
            definesStr += "#define $define\n"
        }
        return definesStr + source
    }

    /**
     * Returns the handle from glCreateShader; the caller has to query the compile status.
     */
    fun compileShader(shaderType: Int, shaderCode: String, defines: List<String>?): Int {
        return GLES20.glCreateShader(shaderType).also { shader ->
            GLES20.glShaderSource(shader, prependDefines(shaderCode, defines))
            GLES20.glCompileShader(shader)
        }
    }

     fun readShaderSource(res: Resources, packageName: String, resourceId: Int): String {
        val input = res.openRawResource(resourceId)
        try {
            val reader = BufferedReader(InputStreamReader(input))
            val output = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (line!!.contains("#include")) {
                    val matcher = includePattern.find(line!!)
                    if (matcher != null) {
                        line = matcher.groups[1]?.value
                    } else {
                        line = null
                    }
                    // The included file's text replaces the directive line, and each of its own
                    // lines already ends in \n.
                    output.append(readShaderSource(res, packageName, res.getIdentifier(line, "raw", packageName)))
                } else {
                    output.append(line).append("\n")
                }
            }
            reader.close()
            return output.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            input.close()
        }
        // Reached only after an IOException, which yields an empty source string.
        return ""
    }
}
