/*
 * Builds a two-sided unit grid mesh and uploads it to OpenGL ES buffers. createBuffers writes
 * vertices holding x and y in 0..1 plus a side value of 1 or -1, builds a triangle index list,
 * uploads both and stores their handles, which stay 0 until it runs. indexCount is the number of
 * short indices to draw.
 */
package app.render

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

class GridMesh {

    var vertexBuffer = 0
        private set
    var indexBuffer = 0
        private set

    // Two triangles per grid quad on each of the two sides.
    val indexCount = GRID_SIZE * GRID_SIZE * 6 * 2

    companion object {
        const val GRID_SIZE = 24
    }

    fun createBuffers() {
        val vertices = ByteBuffer.allocateDirect(
            (GRID_SIZE + 1) * (GRID_SIZE + 1) * 3 * 2 * 4
        ).order(ByteOrder.nativeOrder()).asFloatBuffer()

        // Side 1 vertices come first, then side -1, so back-side indices start at (GRID_SIZE +
        // 1)^2 = 625.
        val thetaValues = floatArrayOf(1f, -1f)
        for (thetaIndex in 0 until 2) {
            val theta = thetaValues[thetaIndex]
            for (y in 0..GRID_SIZE) {
                for (x in 0..GRID_SIZE) {
                    vertices.put(x.toFloat() / GRID_SIZE)
                    vertices.put(y.toFloat() / GRID_SIZE)
                    vertices.put(theta)
                }
            }
        }
        // Rewinds so glBufferData reads from the first float instead of from where the puts
        // stopped.
        vertices.position(0)

        // Two triangles per quad; the back side (theta -1) uses the opposite winding.
        val indices = ByteBuffer.allocateDirect(
            indexCount * 2
        ).order(ByteOrder.nativeOrder()).asShortBuffer()

        for (thetaIndex in 0 until 2) {
            // All 1250 vertex indices fit in a signed short.
            val base = thetaIndex * (GRID_SIZE + 1) * (GRID_SIZE + 1)
            for (y in 0 until GRID_SIZE) {
                for (x in 0 until GRID_SIZE) {
                    // Back side at x = 0, y = 0: base 625 gives ll 625, hl 626, lh 650, hh 651.
                    val ll = y * (GRID_SIZE + 1) + base + x
                    val hl = ll + 1
                    val lh = ll + GRID_SIZE + 1
                    val hh = ll + GRID_SIZE + 2
                    if (thetaIndex == 0) {
                        indices.putIndices(ll, lh, hl, hl, lh, hh)
                    } else {
                        indices.putIndices(ll, hl, lh, hl, hh, lh)
                    }
                }
            }
        }
        indices.position(0)

        val buffers = IntArray(2)
        android.opengl.GLES20.glGenBuffers(2, buffers, 0)
        vertexBuffer = buffers[0]
        indexBuffer = buffers[1]

        android.opengl.GLES20.glBindBuffer(android.opengl.GLES20.GL_ARRAY_BUFFER, vertexBuffer)
        // capacity() counts floats, so 1250 vertices * 3 = 3750 floats become 15000 bytes.
        android.opengl.GLES20.glBufferData(
            android.opengl.GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4,
            vertices, android.opengl.GLES20.GL_STATIC_DRAW
        )
        android.opengl.GLES20.glBindBuffer(android.opengl.GLES20.GL_ARRAY_BUFFER, 0)

        android.opengl.GLES20.glBindBuffer(android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer)
        android.opengl.GLES20.glBufferData(
            android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2,
            indices, android.opengl.GLES20.GL_STATIC_DRAW
        )
        android.opengl.GLES20.glBindBuffer(android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    fun ShortBuffer.putIndices(vararg indices: Int) {
        for (i in indices) {
            put(i.toShort())
        }
    }

}
