/*
 * Suggests switching chat mode. Each button closes the dialog first and then calls confirm or
 * cancel on the listener; with no listener set, a tap only closes it.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 切换模型引导：去切换或取消
 */
class ChatModelGuideDialog(context: Context) : PlainDialog<ChatModelGuideDialog.TipListener>(context) {
    init {
        text("试试切换对话模式，体验不一样的TA")
        button("去切换") { dismiss(); listener?.confirm() }
        button("取消") { dismiss(); listener?.cancel() }
    }

    interface TipListener {
        fun cancel()
        fun confirm()
    }
}
