/*
 * Counts a completed rewarded ad toward the activity's open-VIP dialog. onReward notes a valid
 * reward, and onAdClose, after the base handling, calls addCount on that dialog with the given
 * type. The scene, the loading dialog and the optional callback go to the base delegate.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

// 增加对激励广告处理的操作
internal class OpenVipLookAdsDelegate(
    scene: String,
    private val activity: MainChatActivity,
    private val type: Int?,
    model: AdsViewModel,
    posId: String,
    dialog: LoadingDialog,
    function: ((Boolean) -> Unit)?
) : RewardAdStateDelegate(model, posId, scene, false, 0, dialog, function) {

    /**
     * Set only when onReward reports isRewardValid true; checked when the ad closes.
     */
    var isComplete = false

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        if (isComplete) {
            // Nothing happens if the activity has no openVipDialog at that moment. A null type is
            // sent as 0.
            activity.openVipDialog?.addCount(type?:0)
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
