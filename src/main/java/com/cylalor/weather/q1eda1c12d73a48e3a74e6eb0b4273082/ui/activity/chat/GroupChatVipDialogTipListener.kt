/*
 * Handles the callbacks of an ArrearsNoticeDialog shown over GroupChatActivity: its button opens
 * VipNewActivity, closing requests an interstitial ad, and the dialog's native ad slot is filled
 * through AdShowManager, with each ad call passing the activity's adsViewModel, an AdTrigger value
 * and App.isVIP().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog

class GroupChatVipDialogTipListener(private val arrearsNoticeDialog: ArrearsNoticeDialog,val activity : GroupChatActivity) : ArrearsNoticeDialog.TipListener {
    override fun button() {
        // Dismisses before launching so the dialog is not still showing over the chat when the
        // user returns.
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        AdShowManager.showIntersAd(
            activity,
            VipAfterUnlockCloseDelegate(activity.adsViewModel,AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The !! throws NullPointerException if the dialog passes null, so the dialog must always
        // supply a container.
        AdShowManager.showNativeAd(activity,nativeAdView!!,VipAfterUnlockNativeAdDelegate(activity.adsViewModel,AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
    }
}
