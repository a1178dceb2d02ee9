/*
 * Handles the arrears notice dialog. Its button dismisses the dialog and opens the VIP screen,
 * while close and the native-ad hook do nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog

/**
 * 欠费提示弹窗点击事件
 */
class VipArrearsListener (
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: MainChatActivity
) : ArrearsNoticeDialog.TipListener {
    override fun close() {
    }

    override fun button() {
        arrearsNoticeDialog.dismiss()

        // Started with startActivity, so no result comes back to the chat activity.
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }

}
