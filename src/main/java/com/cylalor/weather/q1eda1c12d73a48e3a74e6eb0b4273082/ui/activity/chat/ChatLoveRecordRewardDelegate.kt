/*
 * Reward-video delegate for unlocking a love record. It leaves the video flow to the base class
 * and the caller's onAdFinish, and only adds failure tracking when the ad closes without a reward.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 解锁弹窗之看视频实现方案
 */
class ChatLoveRecordRewardDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adChannel: String,
    loadingDialog: LoadingDialog?,
    onAdFinish: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    model,
    adChannel,
    adGroupId,
    false,
    0,
    loadingDialog,
    onAdFinish,
) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Read after super.onAdClose. Only the no-reward case is logged, and a success sends
        // nothing from here.
        if (!isRewardArrived()) {
            // The extra field joins the character id and name, and if aIDetailsData is null both
            // appear as the text null.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                "other",
                "other",
                "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁失败-" + activity.aIDetailsData?.id + "-" + activity.aIDetailsData?.aiName,
                "首页",
                ""
            )
        }
    }
}
