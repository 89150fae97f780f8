/*
 * WorkManager worker that downloads the URL in its input data into a named file inside a folder of
 * the app's files directory. doWork reads the url, name and folder keys and passes them to
 * downloadFile, which copies the stream in 1024-byte chunks. Any exception thrown there becomes
 * Result.failure.
 */
package com.lanbenix.lededge.models

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadFileWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val videoUrl = inputData.getString("url")
        val videoName = inputData.getString("name")
        val folder = inputData.getString("folder")
        try {
            if (videoUrl != null && videoName != null && folder != null) {
                this@DownloadFileWorker.downloadFile(videoUrl, videoName, folder)
            }
        } catch (e: Exception) {
            // Exceptions from connecting, creating the folder or copying all land here, so the
            // work ends as failed.
            return Result.failure()
        }
        return Result.success()
    }

    private fun downloadFile(fileUrl: String, fileName: String, folder: String) {
        val url = URL(fileUrl)
        val connection = url.openConnection()
        connection.connect()

        val inputStream = BufferedInputStream(url.openStream())
        try {
            val outputDirectory = File(context.filesDir, folder)
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs()
            }

            val outputFile = File(outputDirectory, fileName)
            val outputStream = FileOutputStream(outputFile)
            // Set only after the whole stream is written and flushed; the finally block uses it to
            // delete a partly written file.
            var completed = false
            try {
                val data = ByteArray(1024)
                var count = inputStream.read(data)
                // read returns -1 at end of stream, and each write copies only the count bytes
                // just read.
                while (count != -1) {
                    outputStream.write(data, 0, count)
                    count = inputStream.read(data)
                }

                outputStream.flush()
                completed = true
            } finally {
                outputStream.close()
                if (!completed) {
                    outputFile.delete()
                }
            }
        } finally {
            inputStream.close()
        }
    }
}
