/*
 * Coroutine WorkManager worker that downloads a named file into a folder through
 * StorageConfigUtils and publishes each progress value under the Progress key. A missing name or
 * folder, or any exception, gives Result.failure.
 */
package com.lanbenix.lededge.models

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.lanbenix.lededge.ultis.StorageConfigUtils

class DownloadFileWorkerStorage(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val fileName = inputData.getString("name")
        val folder = inputData.getString("folder")

        return try {
            if (fileName != null && folder != null) {
                StorageConfigUtils.getInstance().downloadWithProgress(context, fileName, folder) {
                    setProgressAsync(workDataOf(Progress to it))
                }
                // The output data also carries Progress set to 100, the same key used for the
                // intermediate updates.
                Result.success(workDataOf(Progress to 100))
            } else {
                Result.failure()
            }
        } catch (e: Exception) {
            Result.failure()
        }
    }

    companion object {
        const val Progress = "Progress"
    }
}
