package app.utils

import java.io.File

object FileUtils {
    fun hasFile(dir: File, name: String): Boolean = File(dir, name).exists()

    /** Deletes a file, or a folder with everything in it. */
    fun deleteFile(file: File): Boolean = file.deleteRecursively()
}
