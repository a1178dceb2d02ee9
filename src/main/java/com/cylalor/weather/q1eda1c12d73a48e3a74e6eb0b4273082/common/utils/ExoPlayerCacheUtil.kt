/*
 * Builds ExoPlayer instances that read media through one shared disk cache, so a looping video is
 * fetched over the network only once while it stays cached. The cache is created lazily on first
 * use and then kept for the life of the process. Players are handed to the caller, who must
 * release them.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * 背景视频播放器：经磁盘缓存（最多 200 MB）循环静音播放
 */
object ExoPlayerCacheUtil {
    private var cache: SimpleCache? = null

    /**
     * Built from the application context so the process-wide cache does not hold an activity; once
     * the cache reaches 200 MB, the least recently used data is evicted.
     */
    private fun cache(context: Context): SimpleCache = cache ?: SimpleCache(
        File(context.cacheDir, "video_cache"),
        LeastRecentlyUsedCacheEvictor(200L * 1024 * 1024),
        StandaloneDatabaseProvider(context)
    ).also { cache = it }

    fun buildCachedPlayer(context: Context, url: String, onError: (PlaybackException) -> Unit): ExoPlayer {
        val dataSource = CacheDataSource.Factory()
            .setCache(cache(context.applicationContext))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSource))
            .build()
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) = onError(error)
        })
        // The player loops and is muted, and playback starts as soon as preparation finishes.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.volume = 0f
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
        return player
    }

    fun releasePlayer(player: ExoPlayer?) {
        player?.release()
    }
}
