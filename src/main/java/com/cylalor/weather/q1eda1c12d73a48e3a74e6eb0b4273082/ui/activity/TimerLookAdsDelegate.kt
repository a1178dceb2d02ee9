/*
 * Rewards a timed chat ad. A valid reward seen in onReward makes onAdClose, after the base
 * handling, set the activity's isRewardUp and request intimacy for its aiAdConfigId with the
 * source reward_video. It passes a scene and a required loading dialog to the base, but no result
 * callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

// 增加对激励广告处理的操作
internal class TimerLookAdsDelegate(
    scene: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    posId: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, posId, scene, false, 0, dialog) {

    /**
     * Set only when onReward reports isRewardValid true; checked when the ad closes.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // A close without an earlier valid reward leaves both isRewardUp and intimacy unchanged.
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

        // An invalid reward does not clear an earlier valid one, because the flag here only moves
        // from false to true.
        if (isRewardValid) {
            isComplete = true
        }
    }
}
