/*
 * Handles a rewarded ad shown in chat. onReward notes a valid reward, and onAdClose, after the
 * base close handling, sets the activity's isRewardUp and requests an intimacy increase tagged
 * reward_video. Unlike the scene-based delegates, it passes a null scene and a nullable loading
 * dialog to the base and takes no result callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ChatRewardAdDelegate(
    private val activity: MainChatActivity,
    model: AdsViewModel,
    posId: String,
    dialog: LoadingDialog?
) : RewardAdStateDelegate(model, posId, null, false, 0, dialog) {

    /**
     * Becomes true once a valid reward arrives, and nothing here sets it back to false. Closing
     * the ad changes activity state only after this flag is set.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        if (isComplete) {
            activity.isRewardUp = true
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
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
