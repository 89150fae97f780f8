/*
 * Lets Glide load a storage reference as a thumbnail. The first call to with appends a model
 * loader for StorageReference to Glide's registry, then returns Glide's usual RequestManager. A
 * load whose model is a reference then passes from the factory to the loader, which keys the cache
 * and creates a fetcher. The fetcher waits for the reference's download URL and hands a stream to
 * Glide. Callers need to go through with before loading a reference, or no loader for it is
 * registered.
 */
package app.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.StorageReference
import java.io.FileInputStream
import java.io.InputStream

/** Loads list thumbnails through Glide, storage references included (fetched from their download URL). */
object ThumbnailLoader {
    /**
     * Set once the storage loader is appended; it is read and written only under the lock in with.
     */
    private var registered = false

    fun with(context: Context): RequestManager {
        // The lock stops two first callers from both appending the loader to Glide's shared
        // registry.
        synchronized(this) {
            if (!registered) {
                // append places this loader after any already registered for StorageReference, so
                // those are tried first.
                Glide.get(context).registry.append(StorageReference::class.java, InputStream::class.java, StorageLoaderFactory)
                registered = true
            }
        }
        return Glide.with(context)
    }

    private object StorageLoaderFactory : ModelLoaderFactory<StorageReference, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<StorageReference, InputStream> = StorageLoader

        override fun teardown() {}
    }

    private object StorageLoader : ModelLoader<StorageReference, InputStream> {
        override fun buildLoadData(model: StorageReference, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model.path), StorageFetcher(model))

        /**
         * Every reference is accepted.
         */
        override fun handles(model: StorageReference) = true
    }

    private class StorageFetcher(private val reference: StorageReference) : DataFetcher<InputStream> {
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                // Runs on a Glide worker thread, so waiting for the download URL is allowed here.
                val uri = Tasks.await(reference.downloadUrl)
                // Kept so that cleanup can close it once Glide is done with the data.
                stream = FileInputStream(uri.path!!)
                callback.onDataReady(stream)
            } catch (e: Exception) {
                // Any failure, including the wait for the URL, is reported to Glide instead of
                // being thrown.
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            stream?.close()
        }

        override fun cancel() {}

        override fun getDataClass() = InputStream::class.java

        /**
         * Marks the data as remote, which Glide's automatic disk cache strategy takes into
         * account.
         */
        override fun getDataSource() = DataSource.REMOTE
    }
}
