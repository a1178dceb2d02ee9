/*
 * A reward ad delegate for the unlock dialog that tracks completion itself rather than asking the
 * base class. onReward sets isComplete when the reward is valid, and onAdClose reads that flag to
 * record either a completion event or a failure event. Completion is therefore logged only when
 * the reward callback arrives before the close callback. Unlike the chat unlock reward delegate, a
 * failure here offers no gift dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ThereChatActivityShowUnlockDialogSureDelegate(
    adGroupId: String,
    lookAdNum: Int,
     private val activity: ThereChatActivity,
    viewModel: AdsViewModel,
    adPlace: String,
     dialogToClose: LoadingDialog,
    onVideoCompleted: (Boolean) -> Unit,
    ) : RewardAdStateDelegate(
     viewModel,
     adPlace,
     adGroupId, false, lookAdNum,
    dialogToClose,
     onVideoCompleted) {
    /**
     * The flag starts false and is only ever set to true, never reset, so one instance reports
     * completion for every later close.
     */
    var isComplete: Boolean = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "", "", "首页", ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "", "", "首页", ""
            )
        }
    }

    /**
     * The base reward handling runs first. An invalid reward leaves isComplete unchanged, so the
     * close then records a failure.
     */
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }
}
