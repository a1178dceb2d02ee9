/*
 * Prompts the user to watch a video that raises intimacy. The close button calls close before it
 * dismisses. nativeAdView is added to the panel during construction and handed to the listener
 * through showNativeAdView when onShown runs.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 聊天记录页停留提醒：看视频为最近聊过的角色加亲密度；关闭按钮回调 close，底部原生广告位
 */
class TimerDialog(context: Context) : PlainDialog<TimerDialog.TipListener>(context) {
    init {
        text("陪伴时间到啦，看视频给 TA 加亲密度吧")
        button("看视频加速") { listener?.lookAds() }
        button("关闭") {
            listener?.close()
            dismiss()
        }
        panel.addView(nativeAdView)
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    interface TipListener {
        fun close()
        fun lookAds()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
