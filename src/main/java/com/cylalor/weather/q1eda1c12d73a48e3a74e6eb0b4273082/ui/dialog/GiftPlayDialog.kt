/*
 * Plays a gift effect. The image loads into a 600×600 pixel view and tapping it dismisses the
 * dialog. If a non-blank sound URL was given, a MediaPlayer plays it once prepared, and every
 * dismiss releases the player.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.media.MediaPlayer
import android.widget.ImageView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil

/**
 * 礼物特效：展示特效图，有音效时同时播放；点击关闭
 */
class GiftPlayDialog(context: Context, effectUrl: String?, private val soundUrl: String? = null) : PlainDialog<Nothing>(context) {
    private var player: MediaPlayer? = null

    init {
        val image = ImageView(context)
        panel.addView(image, 600, 600)
        GlideUtil.loadImage(context, effectUrl, image)
        image.setOnClickListener { dismiss() }
    }

    override fun onShown() {
        // A null or blank URL skips playback. If building the player throws, player stays null.
        soundUrl?.takeIf { it.isNotBlank() }?.let { url ->
            player = runCatching {
                MediaPlayer().apply {
                    // prepareAsync returns at once, so playback starts only inside this listener.
                    setOnPreparedListener { it.start() }
                    setDataSource(url)
                    prepareAsync()
                }
            }.getOrNull()
        }
    }

    override fun onClosed() {
        // Setting the field to null keeps a second dismiss from releasing the same player again.
        player?.release()
        player = null
    }
}
