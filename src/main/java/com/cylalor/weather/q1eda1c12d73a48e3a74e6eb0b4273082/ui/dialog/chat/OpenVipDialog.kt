/*
 * Counts watched videos per type, but the text shows only the count for the type just added:
 * addCount(1), addCount(2), addCount(1) shows 已看 2 个视频.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 看视频累计开通体验会员：addCount 记下看完的一个视频（按类型计数）
 */
class OpenVipDialog(context: Context) : PlainDialog<Nothing>(context) {
    private val counts = mutableMapOf<Int, Int>()
    private val progress = text("看视频领会员体验")

    fun addCount(type: Int) {
        counts[type] = (counts[type] ?: 0) + 1
        progress.text = "已看 ${counts[type]} 个视频"
    }
}
