/*
 * Plays a video with MediaPlayer straight onto the wallpaper engine's surface. play builds the
 * player when the surface is created and again on each local update broadcast. Every rebuild
 * releases the previous player first, so an engine holds at most one. hasSurface keeps broadcasts
 * from building a player with no surface, and visibility changes only start or pause the existing
 * player. Destroying the surface or the engine releases it.
 */
package com.lanbenix.lededge.livewallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanbenix.lededge.ultis.PrefUtils

/**
 * The video live wallpaper: loops the video at finish_background_link, muted, while visible (the
 * chooser's preview plays background_link, the one being set). The app's update.magical.live
 * broadcast loads the newly set video.
 */
class MagicLiveWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        // Null before the first play, after a failure and after release; onVisibilityChanged does
        // nothing while it is null.
        var player: MediaPlayer? = null
            private set
        // The last path read from preferences; it is kept even after the player fails or is
        // released.
        var videoPath: String? = null
            private set
        // Set in onSurfaceCreated and cleared in onSurfaceDestroyed. The receiver checks it
        // because setSurface needs a live surface.
        private var hasSurface = false
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (hasSurface) play()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            LocalBroadcastManager.getInstance(this@MagicLiveWallpaperService)
                .registerReceiver(receiver, IntentFilter(ACTION_UPDATE_MAGICAL_LIVE))
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            hasSurface = true
            play()
        }

        /** Starts the stored video from the beginning on the wallpaper's surface. */
        fun play() {
            // The old player is released first, so a rebuild does not leave it holding the
            // surface.
            release()
            val key = if (isPreview) "background_link" else "finish_background_link"
            // With no stored path the engine is left without a player after the release above.
            val path = PrefUtils.getString(key, this@MagicLiveWallpaperService) ?: return
            videoPath = path
            try {
                val mediaPlayer = MediaPlayer()
                // Stored before configuring, so the catch block's release frees a player whose
                // setDataSource or prepare threw.
                player = mediaPlayer
                mediaPlayer.apply {
                    setSurface(surfaceHolder.surface)
                    setDataSource(path)
                    isLooping = true
                    setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                    setVolume(0f, 0f)
                    // prepare loads synchronously on the calling thread. The player starts only if
                    // the engine is visible; otherwise onVisibilityChanged starts it later.
                    prepare()
                    if (isVisible) start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                release()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            val player = player ?: return
            // Pauses only while playing, because MediaPlayer does not allow pause from the
            // prepared, never-started state.
            if (visible) player.start() else if (player.isPlaying) player.pause()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            hasSurface = false
            // The player must not outlive its surface; onSurfaceCreated builds a new one.
            release()
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            release()
            LocalBroadcastManager.getInstance(this@MagicLiveWallpaperService).unregisterReceiver(receiver)
            super.onDestroy()
        }

        private fun release() {
            player?.release()
            player = null
        }
    }

    companion object {
        const val ACTION_UPDATE_MAGICAL_LIVE = "com.cutestudio.edge.lighting.colors.action.update.magical.live"
    }
}
