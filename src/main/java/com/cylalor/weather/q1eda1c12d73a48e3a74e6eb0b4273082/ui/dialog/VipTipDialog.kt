/*
 * Tells the user the feature is for members only. Its button reports to goVIP() without
 * dismissing. Showing hands the ad slot to the listener, and every dismiss reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/**
 * 会员专属提示：去开通会员
 */
class VipTipDialog(context: Context) : PlainDialog<VipTipDialog.TipListener>(context) {
    init {
        text("该功能为会员专属，开通会员即可继续聊天")
        button("开通会员") { listener?.goVIP() }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout)
        fun close()
        fun goVIP()
    }
}
