/*
 * Tip-dialog listener that, on confirm, saves the chat mode given by type for the current
 * character and closes both the tip dialog and the mode-change dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

/**
 * 切换模式Tip
 */
class ChatChangeModelTipListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity,
    private val type: Int,
) : TipDialog3.TipListener {

    override fun confirm() {
        tipDialog.dismiss()
        // A non-numeric aiAdConfigId falls back to 0 here.
        activity.viewModel.chatModeSave(
            activity.aiAdConfigId.toIntOrNull() ?: 0,
            type
        )
        activity.changeModelDialog?.dismiss()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
