/*
 * Shows a title, a message and three text buttons that only report left, right or close to the
 * listener. None of them dismisses the dialog, and there is no ad slot.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context

/**
 * 双按钮提示：左按钮、右按钮与关闭各回调一次
 */
class VestPromptDialog(context: Context, title: String, content: String, leftText: String, rightText: String) :
    PlainDialog<VestPromptDialog.TipListener>(context) {
    init {
        text(title)
        text(content)
        button(leftText) { listener?.leftClick() }
        button(rightText) { listener?.rightClick() }
        button("关闭") { listener?.close() }
    }

    interface TipListener {
        fun leftClick()
        fun close()
        fun rightClick()
    }
}
