/*
 * Shows the role's words with a read-aloud button and the close and ad slot. The button passes
 * data.content unchanged, so it may be null even though the text shows it as empty. Closing calls
 * close.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem

import android.app.Activity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 哄睡文本：角色说的话，“朗读”播放 / 停止语音，关闭时回调 close
 */
class SleepDialog(activity: Activity, data: HaremSleepUnlockData) : PlainDialog<SleepDialog.TipListener>(activity) {
    init {
        text(data.content.orEmpty())
        button("朗读") { listener?.playVioce(data.content) }
        closeAndAdSlot()
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun playVioce(content: String?)
        fun close()
    }
}
