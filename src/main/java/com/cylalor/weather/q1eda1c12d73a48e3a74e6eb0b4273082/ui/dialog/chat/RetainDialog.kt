/*
 * Shows a line urging the user to keep chatting, followed by the shared close and ad slot.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 挽留弹窗：看完视频后由其委托关闭
 */
class RetainDialog(context: Context) : PlainDialog<Nothing>(context) {
    init {
        text("再陪TA聊一会儿吧")
        closeAndAdSlot()
    }
}
