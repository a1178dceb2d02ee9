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

/**
 * Connects the ArrearsNoticeDialog callbacks to ThereChatActivity. Every ad shown from here
 * reports through the activity's adsViewModel and passes App.isVIP() to AdShowManager.
 */
class VipDialogTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: ThereChatActivity
) : ArrearsNoticeDialog.TipListener {

    /**
     * 点击解锁
     */
    override fun button() {
        // The dialog is dismissed first, so it is already gone when the user comes back from
        // VipNewActivity.
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    /**
     * 关闭弹窗
     */
    override fun close() {
        AdShowManager.showIntersAd(
            activity,
            object : IntersAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ) {},
            App.isVIP()
        )
    }

    /**
     * 显示广告组件
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null container from the dialog throws a NullPointerException here.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            object : NativeAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {},
            App.isVIP()
        )
    }
}
