package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 邀请奖励激励广告播放代理。
 * 奖励到达且广告关闭后，上报广告完成以发放奖励。
 */
class ShowReferralRewardAdDelegate(
    placementId: String,
    private val activity: TaskActivity,
    model: AdsViewModel,
    eventName: String,
    mode: Int,
    dialog: LoadingDialog
) : RewardAdStateDelegate(
    model,
    eventName,
    placementId,
    false,
    mode,
    dialog
) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Closing before the reward arrives reports no completion.
        if (!isRewardArrived()) return
        // The transaction id prefers the ad's unique id and falls back to transId. If
        // both are null or empty, nothing is reported.
        val completionId = adEcpmInfo?.adUniqueId ?: transId
        if (completionId.isNullOrEmpty()) return
        activity.viewModel.referralAdCompletion(completionId)
    }
}
