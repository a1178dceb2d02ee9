/*
 * Displays a love-record card whose text is filled in by setData. On show it hands nativeAdView to
 * the listener and then reports success; on close it reports close. Every TipListener method has
 * an empty default, so an implementer overrides only what it needs.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 恋爱记录卡：相识天数、起始日期、契合度与各项指数
 */
class LoveRecordCardDialog(context: Context) : PlainDialog<LoveRecordCardDialog.TipListener>(context) {
    data class IndexItem(val label: String, val value: Int)

    private val content = text("")

    init {
        closeAndAdSlot()
    }

    /**
     * Each call replaces the whole text. For example, days 12, start s, compatibility 80 and one
     * item (默契, 90) give three lines: 相识 12 天（s 起）, 契合度 80% and 默契 90%.
     */
    fun setData(acquaintanceDays: Int, startDate: String, compatibility: Int, items: List<IndexItem>) {
        content.text = buildString {
            append("相识 $acquaintanceDays 天（$startDate 起）\n契合度 $compatibility%")
            items.forEach { append("\n${it.label} ${it.value}%") }
        }
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
        listener?.success()
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun success() {}
        fun close() {}
        fun showNativeAdView(nativeAdView: FrameLayout) {}
    }
}
