/*
 * A reward-ad delegate for the create-role unlock: its ad settings and reward callback go
 * unchanged to RewardAdStateDelegate, and it adds one step when the ad closes, recording a
 * behavior event through the square fragment's view model.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * fragment is kept only to reach its viewModel when the ad closes.
 */
class CreateRoleRewardAdDelegate(
    private val fragment: SquareFragment,
    viewModel: AdsViewModel,
    triggerPoint: String,
    adGroupId: String,
    loadingDialog: LoadingDialog,
    callback: (rewardArrived: Boolean) -> Unit
) : RewardAdStateDelegate(
    viewModel = viewModel,
    triggerPoint = triggerPoint,
    adGroupId = adGroupId,
    loadingDialog = loadingDialog,
    callback = callback
) {

    /**
     * Behavior is recorded only after super.onAdClose has run, and only when the ad closed without
     * its reward. A rewarded close records nothing here.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (!isRewardArrived()) {
            // The arguments are positional: the event value and desc come from AI_SQUARE_EVENT and
            // the rest are fixed labels, so their order decides what is recorded.
            fragment.viewModel.behaviorAdd(
                BehaviorTrigger.AI_SQUARE_EVENT.value,
                "other",
                "other",
                "广场页面",
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                "自创角色解锁失败",
                "首页", ""
            )
        }
    }
}
