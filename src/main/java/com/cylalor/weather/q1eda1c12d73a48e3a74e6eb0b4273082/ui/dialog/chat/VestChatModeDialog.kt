/*
 * Lists chat modes 1 and 2 as buttons below the current mode's name. Tapping mode 2 while
 * App.isVIP() is false calls vipLocked; any other tap calls save with that mode. VIP status is
 * checked at tap time, and no mode tap closes the dialog. modeName falls back to 普通模式 for an
 * unknown mode, such as 0.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 对话模式选择：1 普通、2 无限制（会员专属，非会员点选转为 vipLocked）
 */
class VestChatModeDialog(context: Context, data: VestChatModeData) : PlainDialog<VestChatModeDialog.TipListener>(context) {
    init {
        text("当前模式：${modeName(data.currentMode)}")
        MODES.forEach { (mode, name) ->
            button(name) {
                if (mode == 2 && !App.isVIP()) listener?.vipLocked() else listener?.save(mode)
            }
        }
        button("关闭") { dismiss() }
    }

    interface TipListener {
        fun vipLocked()
        fun save(type: Int)
    }

    companion object {
        private val MODES = listOf(1 to "普通模式", 2 to "无限制模式（会员）")
        private fun modeName(mode: Int) = MODES.firstOrNull { it.first == mode }?.second ?: "普通模式"
    }
}
