/*
 * Answers a TipDialog3 from ChatSettingActivity that leads to VipNewActivity. confirm sends the
 * user to that screen, and showNativeAdView places a native ad in the dialog's frame via
 * AdShowManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class UnlockModelVipListener internal constructor(
    private val tipDialog: TipDialog3,
    private val chatActivity: ChatSettingActivity
) : TipDialog3.TipListener {
    /**
     * The tip closes before VipNewActivity opens; this activity is not finished and stays underneath.
     */
    override fun confirm() {
        tipDialog.dismiss()
        chatActivity.startActivity(Intent(chatActivity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must be non-null or the !! assertion throws. App.isVIP() is read anew on
        // each call, not cached by this listener.
        AdShowManager.showNativeAd(
            chatActivity,
            nativeAdView!!,
            UnlockModelVipNativeAdDelegate(
                chatActivity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
