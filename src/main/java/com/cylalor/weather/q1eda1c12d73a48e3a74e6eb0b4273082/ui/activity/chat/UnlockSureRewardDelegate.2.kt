package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Reward delegate that logs, when the ad closes, whether the unlock video was completed. The
 * fourth base argument is always false.
 */
private class UnlockSureRewardDelegate(
    adGroupId: String,
    type: Int,
    private val activity: PlotChatActivity,
    adsViewModel: AdsViewModel,
    adTrigger: String,
    loadingDialog: LoadingDialog,
    onLoadFailed: (Boolean) -> Unit

) : RewardAdStateDelegate(
    adsViewModel,
    adTrigger,
    adGroupId,
    false,
    type,
    loadingDialog,
    onLoadFailed
) {

    /**
     * Set only by a valid reward. It stays false if the ad closes without one.
     */
    var isComplete = false

    override fun onAdClose(ad: AdEcpmInfo?, transId: String?) {
        super.onAdClose(ad, transId)

        // Read after super.onAdClose, so a valid onReward must come before the close to count as
        // complete.
        if (isComplete) {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other", "续费解锁弹窗", "解锁视频完成", "", "","首页", "")
        } else {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other", "续费解锁弹窗", "解锁失败", "", "", "首页", "")
        }
    }

    override fun onReward(
        ad: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        rewardInfo: Bundle?
    ) {
        super.onReward(ad, transId, isRewardValid, rewardType, rewardInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }
}
