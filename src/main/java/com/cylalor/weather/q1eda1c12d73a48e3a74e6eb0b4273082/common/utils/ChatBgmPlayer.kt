/*
 * Keeps one looping background-music player for the whole process, reusing it for the same URL and
 * rebuilding it for a new one.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.media.MediaPlayer

/**
 * 聊天背景音乐：同一地址继续播放，换地址时重建播放器
 */
object ChatBgmPlayer {
    private var player: MediaPlayer? = null
    private var url: String? = null

    fun play(url: String) {
        val current = player
        // When the URL matches and a player exists, the player is only resumed, not reloaded.
        if (current != null && this.url == url) {
            if (!current.isPlaying) current.start()
            return
        }
        release()
        this.url = url
        player = MediaPlayer().apply {
            isLooping = true
            setOnPreparedListener { it.start() }
            // Returning true marks the error as handled, so the completion listener is not called.
            setOnErrorListener { _, _, _ -> true }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                LogUtil.e("ChatBgmPlayer", "play failed: ${e.message}")
            }
        }
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun release() {
        player?.release()
        player = null
        url = null
    }
}
