/*
 * Plays a video and blocks leaving until enough foreground time has passed. The watch clock adds
 * elapsed realtime between onResume and onPause into watchedMs. A one-second ticker redraws the
 * countdown until canLeave becomes true. The back button and system back both go through the same
 * check, and onDestroy stops the ticker and releases the player.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.net.Uri
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVideoPlayBinding

/**
 * 课堂视频播放：ExoPlayer 播放 video_url；min_watch_seconds 大于 0 时，页面在前台累计满这么多秒后才能退出
 */
class VideoPlayActivity : BaseActivity<ActivityVideoPlayBinding, BaseViewModel>() {
    private var player: ExoPlayer? = null
    /**
     * Whole seconds required. The default of 0 makes canLeave true from the start.
     */
    private var minWatchSeconds = 0
    /**
     * Closed stretches of foreground time, in milliseconds.
     */
    private var watchedMs = 0L
    /**
     * Start of the open stretch, or 0 while paused.
     */
    private var playingSince = 0L

    /**
     * Reschedules itself every second until canLeave is true, then stops. It is not restarted
     * later.
     */
    private val ticker = object : Runnable {
        override fun run() {
            renderCountdown()
            if (!canLeave()) mainHandler.postDelayed(this, 1000)
        }
    }

    override fun getViewBinding(): ActivityVideoPlayBinding = ActivityVideoPlayBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        super.initData()
        minWatchSeconds = intent.getIntExtra("min_watch_seconds", 0)
        binding.tvTitle.text = intent.getStringExtra("video_title").orEmpty()
        binding.tvDesc.text = intent.getStringExtra("video_desc").orEmpty()
        // 2 selects landscape. Any other value, including the default 1, selects portrait.
        requestedOrientation = if (intent.getIntExtra("video_orientation", 1) == 2) {
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val url = intent.getStringExtra("video_url").orEmpty()
        player = ExoPlayer.Builder(this).build().also { exo ->
            exo.setVideoTextureView(binding.textureView)
            exo.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            exo.prepare()
            // Playback begins as soon as the media is prepared.
            exo.playWhenReady = true
        }
        mainHandler.post(ticker)
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { tryLeave() }
    }

    private fun pauseWatchClock() {
        // Resumed at 10000 and paused at 25500 adds 15500 ms.
        if (playingSince > 0) watchedMs += SystemClock.elapsedRealtime() - playingSince
        playingSince = 0
    }

    private fun watchedSeconds(): Long {
        val running = if (playingSince > 0) SystemClock.elapsedRealtime() - playingSince else 0
        // Integer division floors, so 15500 ms counts as 15 s.
        return (watchedMs + running) / 1000
    }

    /**
     * With min 30, a watch of 29.9 s counts as 29, so leaving is still refused.
     */
    private fun canLeave(): Boolean = watchedSeconds() >= minWatchSeconds

    private fun renderCountdown() {
        val left = minWatchSeconds - watchedSeconds()
        // Empty text once the required time is reached.
        binding.tvCountdown.text = if (left > 0) "${left}秒后可退出" else ""
    }

    private fun tryLeave() {
        if (canLeave()) {
            finish()
        } else {
            ToastUtil.showMessage("请再观看${minWatchSeconds - watchedSeconds()}秒")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A blocked system back shows the same remaining-seconds toast as the back button.
        if (canLeave()) super.onBackPressed() else tryLeave()
    }

    override fun onPause() {
        super.onPause()
        pauseWatchClock()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Time counts while the page is resumed, whether or not the video is actually playing or
        // buffering.
        playingSince = SystemClock.elapsedRealtime()
        player?.play()
    }

    override fun onDestroy() {
        // The ticker is removed before the player is released.
        mainHandler.removeCallbacks(ticker)
        player?.release()
        player = null
        super.onDestroy()
    }
}
