/*
 * Reward-video delegate for the unlock-again dialog. onReward records a valid reward in
 * isComplete. onAdClose first runs the base close handling, then reads that flag to raise
 * intimacy, reload the character detail and dismiss the dialog, unless the chat activity is
 * finishing or destroyed.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ChatAginUnlockRewardDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    private val aginUnlockDialog: AginUnlockDialog,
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
    /**
     * Set only by onReward on a valid reward, and read by onAdClose to decide whether the grant
     * runs.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // Returning here keeps the view-model calls and the dialog dismiss off an activity that is
        // going away.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (isComplete) {
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
            //重新请求详情
            activity.viewModel.characterDetail(activity.aiAdConfigId)
            // The dialog is dismissed only when isComplete is true, so after a close without a
            // valid reward it stays open.
            aginUnlockDialog.dismiss()
        }

    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?,
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)

        if (isRewardValid) {
            isComplete = true
        }
    }
}
