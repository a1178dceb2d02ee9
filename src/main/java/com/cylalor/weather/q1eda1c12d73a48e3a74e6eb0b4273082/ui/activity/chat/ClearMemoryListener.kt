/*
 * Answers a TipDialog3 from ChatSettingActivity that offers to clear the chat memory. confirm
 * always dismisses the tip, then asks the activity's viewModel to clear memory for roleId.
 * showNativeAdView puts a native ad into the dialog's frame via AdShowManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class ClearMemoryListener internal constructor(
    private val tipDialog: TipDialog3,
    private val chatActivity: ChatSettingActivity
) : TipDialog3.TipListener {
    override fun confirm() {
        tipDialog.dismiss()
        // A roleId of zero or below skips the clear, so the tip just closes.
        if (chatActivity.roleId > 0) {
            chatActivity.viewModel.clearMemory(chatActivity.roleId)
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(
            chatActivity,
            nativeAdView!!,
            ClearMemoryNativeAdDelegate(
                chatActivity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
