/*
 * Reports that the user has too few coins, with a buy button that reports to button() without
 * dismissing. Showing hands the ad slot to the listener, and every dismiss reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/**
 * 心动币不足：去购买心动币
 */
class InsufficientAmountDialog(context: Context) : PlainDialog<InsufficientAmountDialog.TipListener>(context) {
    init {
        text("心动币不足")
        button("购买心动币") { listener?.button() }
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
        fun button()
    }
}
