/*
 * Reacts to a TipDialog3 opened from ChatSettingActivity to change the chat mode. confirm closes
 * the tip, saves type as the mode for the activity's roleId, then closes changeModelDialog if it
 * is non-null. showNativeAdView fills the dialog's frame with a native ad through AdShowManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class ChangeModelButtonListener internal constructor(
    private val tipDialog: TipDialog3,
    private val chatActivity: ChatSettingActivity,
    private val type: Int
) : TipDialog3.TipListener {

    override fun confirm() {
        tipDialog.dismiss()
        chatActivity.viewModel.chatModeSave(chatActivity.roleId, type)
        chatActivity.changeModelDialog?.dismiss()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must be non-null; a null value throws here from the !! assertion.
        AdShowManager.showNativeAd(
            chatActivity,
            nativeAdView!!,
            ChangeModelButtonNativeAdDelegate(
                chatActivity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
