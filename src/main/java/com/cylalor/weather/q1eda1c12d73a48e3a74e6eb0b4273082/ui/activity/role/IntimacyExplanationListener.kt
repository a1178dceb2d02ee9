/*
 * Handles the buttons of the intimacy explanation dialog shown over RoleCenterActivity. Each
 * button click is first logged through the activity's view model and then leads to a rewarded ad
 * or the VIP screen. The dialog can also ask this listener to fill a native ad slot. The listener
 * keeps no state of its own beyond the activity and the ad group id. It reads the activity's view
 * models, loading dialog and aiAdConfigId only when a click or request comes in.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog

class IntimacyExplanationListener(
    private val activity: RoleCenterActivity,
    private val adGroupId: String
) : IntimacyExplanationDialog.TipListener {

    override fun lookAds() {
        // The click is logged before the reward ad is requested, whatever the ad's later outcome.
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "",
            "聊天页",
            ""
        )
        // The intimacy boost is requested from the delegate's callback, using the activity's
        // current aiAdConfigId and this adGroupId; the lambda does not read the value passed to
        // it.
        AdShowManager.showRewardAd(activity,
            object : RewardAdStateDelegate(activity.adsViewModel, AdTrigger.AI_INTIMACY_EXPLAIN.value, adGroupId, loadingDialog = activity.loadingDialog, callback = { activity.viewModel.intimacyBoostByAd(activity.aiAdConfigId, adGroupId) }){

            },false)
    }

    override fun openVIP() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "",
            "聊天页",
            ""
        )
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout) {
        // VIP status is read on every call, so it matches the user's state at the moment the
        // dialog asks for its ad.
        AdShowManager.showNativeAd(activity,
            nativeAdView,
            object : NativeAdStateDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value){},
            isVIP = App.isVIP()
        )
    }

}
