package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Reward delegate that logs on close whether the unlock ad finished, based on its own reward flag.
 */
class UnlockSureRewardDelegate(
    adGroupId: String?,
    rewardType: Int,
    private val activity: GroupChatActivity,
    adsViewModel: AdsViewModel,
    adTriggerValue: String,
    loadingDialog: LoadingDialog,
    onBeforeShowAd: (Boolean) -> Unit
) :
    RewardAdStateDelegate(
        adsViewModel,
        adTriggerValue,
        adGroupId,
        isRenewAd = false,
        rewardType,
        loadingDialog,
        onBeforeShowAd
    ) {
    /**
     * Nothing here resets this flag to false, so a reused instance keeps reporting completion.
     */
    var isComplete: Boolean = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it was, so the close is logged as a failure.
        if (isRewardValid) {
            isComplete = true
        }
    }

    /**
     * Unlike the listener's inline delegate, this relies on its own flag instead of
     * isRewardArrived and offers no gift on failure.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // 让接入方在广告彻底关闭后，处理具体的弹窗逻辑
        if (isComplete) {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                "续费解锁弹窗", "解锁视频完成", "","","首页","")
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                "续费解锁弹窗", "解锁失败", "","","首页","")
        }
    }
}
