/*
 * Offers two modes, 2 and 3. Each mode has an unlock button that calls lookAds(type) and a use
 * button that calls button(type); neither dismisses. The close button dismisses, and every dismiss
 * reports close(). selectMode() only records the type.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 旧版模式选择：2 无限制、3 爱意；未解锁的先看解锁提示（lookAds），已选中的可保存（button）
 */
class ChangeModelDialog(context: Context, data: ChatModeUnlockData) : PlainDialog<ChangeModelDialog.TipListener>(context) {
    private var selected = 0

    init {
        // The buttons appear in the order 解锁无限制, 使用无限制, 解锁爱意, 使用爱意.
        listOf(2 to "无限制", 3 to "爱意").forEach { (type, name) ->
            button("解锁$name") { listener?.lookAds(type) }
            button("使用$name") { listener?.button(type) }
        }
        button("关闭") { dismiss() }
    }

    fun setData(data: ChatModeUnlockData) {}

    fun selectMode(type: Int) {
        selected = type
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun close()
        fun lookAds(type: Int)
        fun button(type: Int)
    }
}
