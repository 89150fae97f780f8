package com.lanbenix.fluidwallpaper

import android.app.WallpaperInfo
import android.app.WallpaperManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The active live wallpaper, for every test (robolectric.properties). Robolectric's own wallpaper
 * shadow names an SDK 36 class, so on SDK 35 WallpaperManager can't even initialise with it.
 */
@Implements(WallpaperManager::class)
class ActiveWallpaper {
    @Implementation
    fun getWallpaperInfo(): WallpaperInfo? = info

    companion object {
        /** Null: no live wallpaper is set. */
        @JvmStatic
        var info: WallpaperInfo? = null
    }
}
