/*
 * Takes a new nickname. Confirm sends the trimmed text to sure() without dismissing; close reports
 * close() and then dismisses. The ad slot sits below the buttons and goes to the listener on show.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 改榜单昵称：输入新昵称确定提交；关闭按钮回调 close，底部原生广告位
 */
class ChangeAppellationDialog(context: Context) : PlainDialog<ChangeAppellationDialog.TipListener>(context) {
    private val nickname = EditText(context).apply { hint = "请输入新的昵称" }

    init {
        text("修改榜单昵称")
        panel.addView(nickname)
        // Blank input arrives as an empty string, never null.
        button("确定") { listener?.sure(nickname.text.toString().trim()) }
        button("关闭") {
            listener?.close()
            dismiss()
        }
        panel.addView(nativeAdView)
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    interface TipListener {
        fun sure(nicknameStr: String?)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
