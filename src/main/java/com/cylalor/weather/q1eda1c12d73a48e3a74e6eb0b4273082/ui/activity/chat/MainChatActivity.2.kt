package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.media.MediaPlayer
import android.view.View
import androidx.activity.viewModels
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ExoPlayerCacheUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import com.google.android.exoplayer2.ExoPlayer

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    private lateinit var TAG: String

    val adsViewModel: AdsViewModel by viewModels()

    private var mainChatAdapter: MainChatAdapter? = null
    private var mediaPlayer: MediaPlayer? = null

    private lateinit var messages: MutableList<MessageListRequest>

    private var exoPlayer: ExoPlayer? = null

    // Drops the trailing user message (if any) and refreshes the list
    private fun rollbackPendingUserMessage() {
        // Only a trailing "user" message is removed; a list ending in any other role is left as
        // is.
        if (messages.isNotEmpty() && messages.lastOrNull()?.role == "user") {
            messages.removeAt(messages.size - 1)
        }
        mainChatAdapter?.setData(messages)
        mainChatAdapter?.notifyDataSetChanged()
        // An empty list is not scrolled, since its last index would be -1.
        if (messages.isNotEmpty()) {
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }
    }

    // ✅ 加载背景图片或视频
    private fun loadBackground(url: String?) {
        // A null URL becomes an empty string and takes the image branch.
        val s = url.orEmpty()
        if (s.endsWith(".mp4", ignoreCase = true)) {
            // 视频
            binding.img.visibility = View.GONE
            binding.videoView.visibility = View.VISIBLE
            // The old player is released before a new one is built, so two players never hold the
            // view at once.
            releaseVideoPlayer() // 释放旧实例，重新创建
            exoPlayer = ExoPlayerCacheUtil.buildCachedPlayer(this, s) { error ->
                LogUtil.e(TAG, "Video playback error: ${error.message}")
                releaseVideoPlayer()
                binding.img.visibility = View.VISIBLE
                binding.videoView.visibility = View.GONE
                // On a playback error the same URL is handed to Glide, so the image view is shown
                // in place of the failed video.
                GlideUtil.loadImage(this, s, binding.img)
            }
            binding.videoView.player = exoPlayer
        } else {
            // 图片
            binding.img.visibility = View.VISIBLE
            binding.videoView.visibility = View.GONE
            releaseVideoPlayer()
            GlideUtil.loadImage(this, s, binding.img)
        }
    }

    /** 统一释放视频资源，避免泄漏 */
    private fun releaseVideoPlayer() {
        ExoPlayerCacheUtil.releasePlayer(exoPlayer)
        exoPlayer = null
        binding.videoView.player = null
    }

    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
        }
        // This is set to null even when already null, so repeated calls do nothing.
        mediaPlayer = null
    }

    override fun getViewModelClass(): Class<ChatViewModel> = ChatViewModel::class.java

    override fun getViewBinding(): ActivityMainChatBinding {
        return ActivityMainChatBinding.inflate(layoutInflater)
    }

}
