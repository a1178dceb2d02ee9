/*
 * Shows the intimacy gained, for example +5 when given "5", with a button that asks the listener
 * to play another ad without dismissing. Showing hands the ad slot to the listener, and every
 * dismiss reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 陪伴奖励领取后：告知增加的亲密度，可再看视频领一次
 */
class AginUnlockDialog(context: Context, intimacyAdd: String) : PlainDialog<AginUnlockDialog.TipListener>(context) {
    init {
        text("领取成功，亲密度 +$intimacyAdd")
        button("看视频再领一次") { listener?.lookAds() }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
