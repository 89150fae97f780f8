/*
 * Holds the wallpaper lists as LiveData and fills them from StorageConfigUtils. On creation it
 * loads whatever is already stored. downloadBackgroundTree fetches on the IO dispatcher whichever
 * set is missing and then reloads it. Background thumbnails are flattened into magicalWallpapers
 * by pairing thumbnail names with video names, and the first three entries per category are made
 * free. The download events are wrapped in Event so that each emission is handled only once by an
 * EventObserver.
 */
package com.lanbenix.lededge.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.lededge.models.BackgroundThumbnail
import com.lanbenix.lededge.models.LedEdgeWallpaper
import com.lanbenix.lededge.models.MagicalWallpaper
import com.lanbenix.lededge.ultis.StorageConfigUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WallpaperViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Derived from backgroundThumbnails and replaced only inside loadBackgroundThumbnails.
     */
    val magicalWallpapers = MutableLiveData(mutableListOf<MagicalWallpaper>())
    val backgroundThumbnails = MutableLiveData(listOf<BackgroundThumbnail>())
    val ledEdgeWallpapers = MutableLiveData<List<LedEdgeWallpaper>>(mutableListOf())

    /**
     * Set to true when downloadBackgroundTree starts and cleared by the background branch only;
     * the LED edge download never changes it.
     */
    val loading = MutableLiveData(false)

    /**
     * The mutable source stays private and is exposed read-only below, and each emission is a new
     * Event so it is consumed once.
     */
    private val mutableDownloadEvent = MutableLiveData<Event<Unit>>()
    val downloadEvent: LiveData<Event<Unit>>
        get() = mutableDownloadEvent

    private val mutableDownloadErrorEvent = MutableLiveData<Event<Unit>>()
    val downloadErrorEvent: LiveData<Event<Unit>>
        get() = mutableDownloadErrorEvent

    /**
     * Loads the stored data first, so observers see cached content before any download runs.
     */
    init {
        loadBackgroundThumbnails()
        loadLedEdgeWallpapers()
    }

    fun emitDownloadEventsIfEnabled() {
        if (AdsConstant.isPurchased) {
            emitDownloadEvents()
        }
    }

    /**
     * Fires both the download event and the error event together, with no dependence on any
     * download result.
     */
    fun emitDownloadEvents() {
        mutableDownloadEvent.value = Event(Unit)
        mutableDownloadErrorEvent.value = Event(Unit)
    }

    fun downloadBackgroundTree() {
        loading.value = true

        // Both checks run one after the other in this IO coroutine, the background set first and
        // then the LED edge set.
        viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>().applicationContext
            StorageConfigUtils.getInstance().apply {
                if (!hasBackgroundThumbnails(context)) {
                    downloadBackgroundThumbnails(context) { isSuccess ->
                        loading.value = false

                        loadBackgroundThumbnails()
                    }
                } else {
                    // postValue is used here because this branch runs off the main thread.
                    loading.postValue(false)
                }

            }

            StorageConfigUtils.getInstance().apply {
                if (!hasLedEdgeWallpapers(context)) {
                    downloadLedEdgeWallpapers(context) { isSuccess ->
                        loadLedEdgeWallpapers()
                    }
                }
            }
        }
    }

    /**
     * Keeps category order, appending each thumbnail's wallpapers in turn.
     */
    private fun toMagicalWallpaperList(backgroundThumbnails: List<BackgroundThumbnail>): MutableList<MagicalWallpaper> {
        return mutableListOf<MagicalWallpaper>().apply {
            backgroundThumbnails.forEach { thumbnail ->
                addAll(thumbnail.toMagicalWallpapers())
            }
        }
    }

    private fun BackgroundThumbnail.toMagicalWallpapers(): List<MagicalWallpaper> {
        val magicalWallpapers = mutableListOf<MagicalWallpaper>()

        val videoThumbnails = this.video_thumbnail
        val videos = this.video
        // Pairs names by position and stops at the shorter list, so 5 thumbnails and 4 videos give
        // 4 wallpapers, and an empty list gives none.
        if (videoThumbnails.isNotEmpty() && videos.isNotEmpty()) {
            val it1 = videoThumbnails.iterator()
            val it2 = videos.iterator()
            while (it1.hasNext() && it2.hasNext()) {
                val thumbnail = it1.next()
                val file = it2.next()
                magicalWallpapers.add(
                    MagicalWallpaper(
                        image_name = thumbnail,
                        video_name = file,
                        folder = this.folder,
                        category = this.name,
                        null,
                        null,
                    )
                )
            }
        }

        // Only when a category has more than 3 entries are the first three marked isPro = false;
        // with 4 entries, indices 0 to 2 become free and index 3 keeps its constructed value.
        if (magicalWallpapers.size > 3) {
            magicalWallpapers[0].isPro = false
            magicalWallpapers[1].isPro = false
            magicalWallpapers[2].isPro = false
        }

        return magicalWallpapers
    }

    /**
     * Replaces the whole list with whatever storage returns, using value, which LiveData allows
     * only on the main thread.
     */
    fun loadLedEdgeWallpapers() {
        val context = getApplication<Application>().applicationContext
        val wallpapers = StorageConfigUtils.getInstance().getLedEdgeWallpapers(context)
        ledEdgeWallpapers.value = wallpapers
    }

    fun loadBackgroundThumbnails() {
        val context = getApplication<Application>().applicationContext
        val thumbnails = StorageConfigUtils.getInstance().getBackgroundThumbnails(context)
        // A null result from storage leaves both backgroundThumbnails and magicalWallpapers
        // unchanged.
        thumbnails?.also { downloadedThumbnails ->
            backgroundThumbnails.value = downloadedThumbnails

            val magicalWallpapers = toMagicalWallpaperList(downloadedThumbnails)
            this.magicalWallpapers.value = magicalWallpapers
        }
    }
}
