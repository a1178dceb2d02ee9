/*
 * Shows a vertical list of gifts, one text row each, with locked gifts marked 未解锁, plus a close
 * button. refreshData builds the rows: init runs it once, and callers run it again to redraw,
 * re-reading each gift's lock flag. A null gift list shows no rows. Each row reads
 * giftClickListener only when tapped, so a listener set after construction still applies.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 礼物列表：未解锁的标“未解锁”；点选交给 giftClickListener，解锁后 refreshData 重画
 */
open class ChatGiftDialog(context: Context, val aiId: String, private val gifts: List<GiftData>?) : PlainDialog<Nothing>(context) {
    private var giftClickListener: ((GiftData) -> Unit)? = null
    /**
     * Declared above init because init calls refreshData, which adds rows to this layout; property
     * initializers and init blocks run in declaration order.
     */
    private val list = android.widget.LinearLayout(context).apply { orientation = android.widget.LinearLayout.VERTICAL }

    init {
        panel.addView(list)
        button("关闭") { dismiss() }
        refreshData()
    }

    fun setGiftClickListener(listener: (GiftData) -> Unit) {
        giftClickListener = listener
    }

    fun refreshData() {
        list.removeAllViews()
        gifts.orEmpty().forEach { gift ->
            val row = android.widget.TextView(context).apply {
                text = if (gift.lock) "${gift.giftName}（未解锁）" else gift.giftName
                setPadding(0, 16, 0, 16)
                setOnClickListener { giftClickListener?.invoke(gift) }
            }
            list.addView(row)
        }
    }
}
