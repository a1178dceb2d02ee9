package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog

// Handles the VIP upsell dialog shown after an unlock: opening the VIP page, closing with an interstitial, and the bottom native ad.
class VipDialogTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: TwoChatActivity
) : ArrearsNoticeDialog.TipListener {

    /**
     * Shows an interstitial tagged with the close trigger; VIP status is read at close time, not
     * when the dialog was built.
     */
    override fun close() {
        AdShowManager.showIntersAd(
            activity as Activity,
            CloseIntersAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            App.isVIP()
        )
    }

    override fun button() {
        // Dismissed before starting the VIP page so the dialog is gone when the user returns to
        // the chat.
        arrearsNoticeDialog.dismiss()
        val intent = Intent(
            activity,
            VipNewActivity::class.java
        )
        activity.startActivity(intent)
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(
            activity as Activity,
            nativeAdView!!,
            ShowNativeAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
