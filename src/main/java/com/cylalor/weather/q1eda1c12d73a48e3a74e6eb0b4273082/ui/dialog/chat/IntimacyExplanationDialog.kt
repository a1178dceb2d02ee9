/*
 * Explains intimacy and offers two buttons that forward to lookAds and openVIP. Once the dialog is
 * shown, it hands nativeAdView to the listener through showNativeAdView.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 亲密度说明：聊天、陪伴、送礼可涨亲密度；可看视频涨亲密或开通会员加速
 */
class IntimacyExplanationDialog(context: Context) : PlainDialog<IntimacyExplanationDialog.TipListener>(context) {
    init {
        text("亲密度说明\n和TA聊天、在线陪伴都能提升亲密度，亲密度越高解锁的互动越多")
        // Neither this button nor the next one dismisses the dialog, so the listener decides what
        // happens afterwards.
        button("看视频涨亲密") { listener?.lookAds() }
        button("开通会员加速") { listener?.openVIP() }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    interface TipListener {
        fun lookAds()
        fun openVIP()
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
