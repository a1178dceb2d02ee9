/*
 * Ticks once a second and shows the time left until targetTimeMillis in tvCountdown. On finish it
 * shows zero, updates the stages and requests the adventure status.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.os.CountDownTimer

/**
 * 开始倒计时
 */
class StartCountdownTimer(
    millisInFuture: Long,
    private val activity: AdventureActivity,
    private val targetTimeMillis: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Time left comes from the wall clock on each tick rather than from millisUntilFinished,
        // so the label tracks targetTimeMillis even when ticks arrive late.
        val now = java.lang.System.currentTimeMillis()
        val timeLeft = targetTimeMillis - now
        activity.binding.tvCountdown.setText(activity.formatCountdown(timeLeft))
    }

    override fun onFinish() {
        activity.binding.tvCountdown.setText(activity.formatCountdown(0L))
        activity.markExpiredStagesClaimable()
        activity.updateStageCountdown(activity.currentStages.toList())
        // 拉取 status 同步各阶段状态
        activity.viewModel.adventureStatus()
    }
}
