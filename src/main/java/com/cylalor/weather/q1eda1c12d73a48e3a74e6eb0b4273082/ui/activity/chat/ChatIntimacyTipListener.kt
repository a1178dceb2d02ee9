/*
 * Handles the two buttons of the intimacy explanation dialog. Each first logs a user-click
 * behaviour event through the chat view model. One then shows a reward video whose finish callback
 * raises intimacy, and the other opens the VIP page. The activity supplies the view models, the ad
 * config id and the loading dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog

/**
 * 亲密度说明弹框点击事件
 */
class ChatIntimacyTipListener(private val activity: MainChatActivity, private val adGroupId: String) : IntimacyExplanationDialog.TipListener {

    override fun lookAds() {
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
        // The finish lambda does not read its Boolean argument, so whether intimacyBoostByAd runs
        // after a failed video depends on when RewardAdStateDelegate invokes onAdFinish.
        val rewardDelegate = ChatLookAdsRewardDelegate(
            adGroupId = adGroupId,
            model = activity.adsViewModel,
            adChannel = AdTrigger.AI_INTIMACY_EXPLAIN.value,
            loadingDialog = activity.loadingDialog
        ) {
            activity.viewModel.intimacyBoostByAd(activity.aiAdConfigId, adGroupId)

        }
        // A new delegate is built on each click and handed to AdShowManager, with the activity as
        // host.
        AdShowManager.showRewardAd(activity, rewardDelegate, false)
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

    }
}
