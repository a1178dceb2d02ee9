package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ChatBgmPlayer
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel

// This file shows one section of the MainChatActivity class: the online companion timer
// with its inactivity pause, the ad-gated unlock dialog, chat background music, and the
// activity lifecycle and bitmap helper. Members declared in other sections that this part uses:
// val adsViewModel: AdsViewModel
// private fun releaseVideoPlayer()
// private fun releaseMediaPlayer()
// private fun loadVestChatMode()
class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private var timerRunnable: Runnable? = null
    private var inactivityRunnable: Runnable? = null
    private var timerElapsedSeconds: Int = 0
    private var timerTotalSeconds: Int = 0
    private var isTimerCompleted = false
    private var isTimerPaused = false
    private val handler = Handler(Looper.getMainLooper())
    private var chatBgmUrl: String? = null
    private var chatSettingsDirty = false
    var aiAdConfigId: String = ""

    /**
     * 设置在线定时器（陪伴计时器）
     */
    private fun setOnLineTimer() {
        val intimacyConfig = AppDataManager.getIntimacyConfigData() ?: return
        val singleDuration = intimacyConfig.companionSingleDuration
        // A zero or negative duration leaves the timer off, which also keeps the progress division
        // from dividing by zero.
        if (singleDuration <= 0) return
        // The duration is in minutes. For example, 30 becomes 1800 seconds.
        timerTotalSeconds = singleDuration * 60
        timerElapsedSeconds = 0
        isTimerCompleted = false
        binding.progressBar.max = 10000
        binding.progressBar.progress = 0
        binding.progressBarTv.text = "陪伴"
        startTimerCycle()
    }

    /**
     * 启动计时周期：每秒推进进度，达到陪伴时长后标记完成，不再自动计时
     */
    private fun startTimerCycle() {
        timerElapsedSeconds = 0
        isTimerCompleted = false
        isTimerPaused = false
        // Pending callbacks from an earlier cycle are removed first, so two tick chains never
        // advance the same counter.
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        timerRunnable = object : Runnable {
            override fun run() {
                timerElapsedSeconds++
                val progressIncrement = (timerElapsedSeconds.toFloat() / timerTotalSeconds * 10000).toInt().coerceAtMost(10000)
                // Progress is on a 0..10000 scale. For example, with 1800 total seconds, 90
                // elapsed seconds gives 500, and the cap keeps it at 10000 or below.
                binding.progressBar.progress = progressIncrement
                // Reaching the total stops the chain because nothing is reposted. The inactivity
                // check is cancelled too, so a late pause cannot fire after completion.
                if (timerElapsedSeconds >= timerTotalSeconds) {
                    isTimerCompleted = true
                    inactivityRunnable?.let { handler.removeCallbacks(it) }
                    binding.progressBar.progress = 10000
                    binding.progressBarTv.text = "待领取"
                } else {
                    handler.postDelayed(this, 1000)
                }
            }
        }
        handler.postDelayed(timerRunnable!!, 1000)
        startInactivityTimer()
    }

    /**
     * 启动 60 秒无活跃检测：60 秒无聊天则暂停计时
     */
    private fun startInactivityTimer() {
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable = Runnable {
            pauseOnlineTimer()
        }
        handler.postDelayed(inactivityRunnable!!, 60000)
    }

    /**
     * 用户聊天活动：重置 60 秒无活跃计时，若计时已暂停则恢复计时
     */
    private fun resetInactivityTimer() {
        // Once the timer has completed, chat activity no longer restarts inactivity detection.
        if (isTimerCompleted) return
        if (isTimerPaused) resumeOnlineTimer()
        startInactivityTimer()
    }

    /**
     * 暂停在线计时（用户 60 秒无聊天时调用）
     */
    private fun pauseOnlineTimer() {
        if (isTimerCompleted || isTimerPaused) return
        isTimerPaused = true
        // Only the tick is removed. Elapsed seconds are kept for resume.
        timerRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 恢复在线计时（用户再次聊天时调用）
     */
    private fun resumeOnlineTimer() {
        if (isTimerCompleted || !isTimerPaused) return
        isTimerPaused = false
        timerRunnable?.let { handler.removeCallbacks(it) }
        // The same runnable is reposted, so elapsed seconds carry on from where the pause left
        // them. It is removed first so only one tick chain ever runs.
        handler.postDelayed(timerRunnable!!, 1000)
    }

    private fun stopOnlineTimer() {
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 显示 AI 广告解锁弹窗
     */
    private fun showAginUnlockDialog(aginAdProbability: String) {
        // A new group id is made for each dialog and shared by its reward ad.
        val aginAdGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(this, aginAdProbability)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(this@MainChatActivity, LookAdsStateDelegate(aginAdGroupId , this@MainChatActivity, aginUnlockDialog, adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, loadingDialog) {
                }, false)
            }

            override fun close() {
            }
            override fun showNativeAdView(nativeAdView: FrameLayout) {}
        })
        aginUnlockDialog.show()
    }

    private fun applyChatBgm(settings: ChatSettingsData) {
        val url = settings.backgroundMusicUrl.orEmpty()
        // A blank URL is stored as null, so onResume never restarts music for it.
        chatBgmUrl = url.takeIf { it.isNotBlank() }
        // This returns before the preference is written, so the saved music flag keeps its
        // previous value.
        if (url.isBlank()) {
            ChatBgmPlayer.release()
            return
        }
        val isOpen = settings.backgroundMusicEnabled == true
        SpUtil.putBoolean(this@MainChatActivity, "chat_setting_music", isOpen)
        if (isOpen) {
            ChatBgmPlayer.play(url)
        } else {
            ChatBgmPlayer.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-numeric or empty id falls back to 0.
        viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        viewModel.dressChangeGet(aiAdConfigId)
        viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
        loadVestChatMode()
        val url = chatBgmUrl
        // The saved flag and the last URL decide whether music paused in onPause starts again.
        val isOpen = SpUtil.getBoolean(this@MainChatActivity, "chat_setting_music")
        if (isOpen && !url.isNullOrBlank()) {
            ChatBgmPlayer.play(url)
        } else {
            ChatBgmPlayer.release()
        }
        if (chatSettingsDirty) {
            // The flag is cleared before the request, so settings are fetched once per dirty mark.
            chatSettingsDirty = false
            viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        }
    }

    override fun onPause() {
        super.onPause()
        ChatBgmPlayer.pause()
    }

    companion object

    override fun onDestroy() {
        super.onDestroy()
        ChatBgmPlayer.release()
        releaseMediaPlayer()
        releaseVideoPlayer()
        // Pending ticks and the inactivity check are removed so they never touch the binding after
        // destroy.
        stopOnlineTimer()
        purchaseCurrencyDialog?.let { d ->
            if (d.isShowing) d.dismiss()
        }
        purchaseCurrencyDialog = null
    }

    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    private fun viewToBitmap(view: View): Bitmap? {
        // Before layout the view has no size, and a bitmap cannot be created at zero width or
        // height.
        if (view.width <= 0 || view.height <= 0) return null
        // ARGB_8888 uses 4 bytes per pixel. For example, 1080x1920 takes about 8.3 MB.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

}
