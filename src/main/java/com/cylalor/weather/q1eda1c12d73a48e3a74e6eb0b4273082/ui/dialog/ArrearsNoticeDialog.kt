/*
 * Tells the user that membership removes the need to watch a video to unlock chats. Its button
 * reports to button() without dismissing. Showing the dialog hands the ad slot to the listener,
 * and every dismiss reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/**
 * 解锁后的会员提示：开通会员即可不限次畅聊
 */
class ArrearsNoticeDialog(context: Context) : PlainDialog<ArrearsNoticeDialog.TipListener>(context) {
    init {
        text("开通会员，畅聊无需再看视频解锁")
        button("开通会员") { listener?.button() }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun close()
        fun button()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
