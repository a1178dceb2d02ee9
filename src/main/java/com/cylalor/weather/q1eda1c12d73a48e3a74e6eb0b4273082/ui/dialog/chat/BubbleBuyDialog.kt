/*
 * Asks the user to confirm a coin purchase, for example 花费30心动币购买「X」？ for 30 coins. Callbacks are
 * plain lambdas set through setOnConfirm and setShowNativeAdView. Closing reports nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 心动币购买气泡：确认后关闭并回调 setOnConfirm，显示时把底部广告位交给 setShowNativeAdView
 */
class BubbleBuyDialog(context: Context, name: String, priceCoin: Int) : PlainDialog<Unit>(context) {
    private var onConfirm: (() -> Unit)? = null
    private var onShowNativeAdView: ((FrameLayout?) -> Unit)? = null

    init {
        text("花费${priceCoin}心动币购买「$name」？")
        button("确认购买") {
            // Dismissing first means the confirm block runs with the dialog already closed.
            dismiss()
            onConfirm?.invoke()
        }
        closeAndAdSlot()
    }

    fun setOnConfirm(block: () -> Unit) {
        onConfirm = block
    }

    fun setShowNativeAdView(block: (FrameLayout?) -> Unit) {
        onShowNativeAdView = block
    }

    override fun onShown() {
        onShowNativeAdView?.invoke(nativeAdView)
    }
}
