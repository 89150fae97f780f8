/*
 * Lets DataStore recover from unreadable stored data by substituting the value that produceNewData
 * builds from the CorruptionException.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

class ReplacingCorruptionHandler<T>(val produceNewData: (CorruptionException) -> T): CorruptionHandler<T> {
    override suspend fun handleCorruption(e: CorruptionException): T {
        return produceNewData(e)
    }
}
