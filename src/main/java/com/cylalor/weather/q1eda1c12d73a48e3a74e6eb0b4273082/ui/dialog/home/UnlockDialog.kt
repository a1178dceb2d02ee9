/*
 * Asks the user to watch videos to resume chatting. The text shows adCount, or 1 when it is null,
 * but the dialog does not track progress itself. Each tap increments lookAdNum before calling
 * sure, so successive taps pass 1, 2, 3 with the same adGroupId. Showing asks the listener to load
 * nativeAdView; closing calls close.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 续聊解锁：看 adCount 个视频解锁对话次数；同一弹窗的各次观看共用一个广告组 id，lookAdNum 为第几次
 */
class UnlockDialog(context: Context, private val adCount: Int?, cancelable: Boolean) : PlainDialog<UnlockDialog.TipListener>(context) {
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()
    private var lookAdNum = 0

    init {
        setCancelable(cancelable)
        text("今日免费对话次数已用完\n观看 ${adCount ?: 1} 个视频即可继续聊天")
        button("看视频解锁") {
            lookAdNum++
            listener?.sure(adGroupId, lookAdNum)
        }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.loadNativeAd(nativeAdView)
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun sure(adGroupId: String, lookAdNum: Int)
        fun close()
        fun loadNativeAd(nativeAdView: FrameLayout)
    }
}
