package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog

// Listener for the VIP notice dialog shown after the unlock dialog is closed.
class VipDialogTipListener(val arrearsNoticeDialog: ArrearsNoticeDialog, val activity: PlotChatActivity) : ArrearsNoticeDialog.TipListener {


    override fun close() {
        // The current VIP state is passed along, and the ad is reported under the
        // AI_DIALOG_CLOSE_SHOW_INTERS trigger.
        AdShowManager.showIntersAd(activity,
            object : IntersAdStateDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value) {},
            App.isVIP())
    }

    override fun button() {
        // Dismissed first, so the notice is gone when the user returns from the VIP screen.
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null container throws NullPointerException here, so callers must always pass the
        // native ad slot.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            object : NativeAdStateDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
            App.isVIP()
        )
    }
}
