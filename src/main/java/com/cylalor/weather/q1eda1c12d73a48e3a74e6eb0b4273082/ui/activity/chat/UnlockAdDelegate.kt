/*
 * Extends the reward-ad state delegate for the renewal unlock dialog. It records whether the ad
 * granted a valid reward, and when the ad closes it logs either a completion or a failure behavior
 * event through the chat activity's view model. The constructor passes its arguments on to the
 * base delegate with a fixed false flag.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class UnlockAdDelegate(
    adGroupId: String,
    lookAdNum: Int,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerPoint: String,
    dialog: LoadingDialog,
    callback: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    triggerPoint,
    adGroupId,
    false,
    lookAdNum,
    dialog,
    callback
) {
    /**
     * Set to true only by a valid reward in onReward; nothing in this class resets it.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The choice depends on onReward having run before the close. A close without a valid
        // reward, such as an ad skipped early, logs the failure event.
        if (isComplete){
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                ""
            )
        }else{
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                ""
            )
        }
    }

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
