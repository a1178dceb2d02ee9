/*
 * Connects a TipDialog3 shown in RoleCenterActivity to a confirm action supplied by the caller,
 * and fills the dialog's native ad slot using the AI_TIP_DIALOG_BOTTOM trigger.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class RoleCenterActivityConfirmTipListener(
    private val tipDialog: TipDialog3,
    private val onConfirm: () -> Unit,
    private val activity: RoleCenterActivity,
) : TipDialog3.TipListener {
    override fun confirm() {
        // The dialog is dismissed before onConfirm runs, so the action never runs while this
        // dialog is still showing.
        tipDialog.dismiss()
        onConfirm()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // With a null container no ad is requested at all; otherwise VIP status is read at call
        // time and passed to the ad manager.
        if (nativeAdView == null) return
        AdShowManager.showNativeAd(
            activity = activity,
            container = nativeAdView,
            delegate = object : NativeAdStateDelegate(
                viewModel = activity.adsViewModel,
                triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {

            },
            isVIP = App.isVIP()
        )
    }

}
