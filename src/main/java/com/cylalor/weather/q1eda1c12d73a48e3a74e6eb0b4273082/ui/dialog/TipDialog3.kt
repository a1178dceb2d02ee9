/*
 * Shows an optional title, a message, a confirm button, an optional cancel button, and the shared
 * close button and ad slot. Confirm only calls confirm(). Cancel and close both dismiss, which
 * reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout

/**
 * 通用提示：标题（可无）、内容与确认按钮；确认后由监听决定去向
 */
class TipDialog3(context: Context, content: String, confirmText: String, title: String? = null, cancelText: String? = null) :
    PlainDialog<TipDialog3.TipListener>(context) {
    /**
     * Reads and writes the inherited listener, so this property and setTipListener set the same
     * thing.
     */
    var tipListener: TipListener?
        get() = listener
        set(value) { listener = value }

    init {
        title?.let { text(it) }
        text(content)
        button(confirmText) { listener?.confirm() }
        cancelText?.let { button(it) { dismiss() } }
        closeAndAdSlot()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun confirm()
        /**
         * These defaults let callers implement only confirm().
         */
        fun showNativeAdView(nativeAdView: FrameLayout?) {}
        fun close() {}
    }
}
