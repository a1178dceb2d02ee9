/*
 * Runs a rewarded ad for a scene with a retry limit, then logs how it went. onReward records
 * whether a valid reward came. After the base handling, onAdClose sends either a completion event
 * or a failure event through the activity's view model.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * UnlockDialog 激励广告
 */
class UnlockDialogRewardAdDelegate(
    sceneId: String,
    maxRetry: Int,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adId: String,
    loadingDialog: LoadingDialog,
    onReward: (success: Boolean) -> Unit,
) : RewardAdStateDelegate(
    viewModel = model,
    triggerPoint = adId,
    adGroupId = sceneId,
    lookAdNum = maxRetry,
    isPreAd = false,
    loadingDialog = loadingDialog,
    callback = onReward
) {
    /**
     * Set to true by a valid reward. It is read when the ad closes, to choose which event to send.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Depends on onReward having run before the ad closes. If it has not, the close is logged
        // as a failure.
        if (isComplete) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                "续费解锁弹窗", "解锁视频完成", "", "", "首页", ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                "续费解锁弹窗", "解锁失败", "", "", "首页", ""
            )
        }
    }

    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it was.
        if (isRewardValid) isComplete = true
    }
}
