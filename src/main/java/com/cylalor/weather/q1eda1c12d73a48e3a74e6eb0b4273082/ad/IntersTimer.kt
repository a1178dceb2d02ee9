/*
 * A singleton countdown that asks AdShowManager to show an interstitial on App.currentActivity one
 * minute after start is called. The delegate it passes has startTimer = true, so closing that ad
 * starts the next minute. Showing any interstitial cancels the countdown through
 * IntersAdStateDelegate.onAdShow.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

import android.os.CountDownTimer

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 插屏广告定时器
 */
object IntersTimer {

    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    private var adShowReadied: Boolean = false

    private var countDownTimer: CountDownTimer? = null

    private const val TAG = "IntersTimer"

    fun start() {
        // Cancelling the previous countdown first means repeated calls to start never leave two
        // timers running.
        countDownTimer?.cancel()
        // Runs 60000 ms with 1000 ms ticks. Ticks only log, so each run ends in exactly one show
        // request, from onFinish.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                LogUtil.d(TAG, "onTick: $millisUntilFinished")
            }

            override fun onFinish() {
                LogUtil.d(TAG, "onFinish")
                AdShowManager.showIntersAd(
                    App.currentActivity,
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIME_INTERS.value,
                        startTimer = true
                    ) {

                    },
                    App.isVIP()
                )
            }
        }
        countDownTimer?.start()
        LogUtil.e("timer start>>>")

    }

    fun cancel() {
        LogUtil.e("timer cancel>>>")
        adShowReadied = false
        countDownTimer?.cancel()
        // Clearing the reference makes a later cancel a no-op until start creates a new timer.
        countDownTimer = null
    }
}
