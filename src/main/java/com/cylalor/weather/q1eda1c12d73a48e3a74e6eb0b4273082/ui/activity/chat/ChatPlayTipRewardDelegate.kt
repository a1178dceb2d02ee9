/*
 * Reward-ad delegate for the play tip. It takes the common base setup with a fixed false and 0,
 * and queries isRewardArrived on ad close. The caller's onAdFinish does the follow-up.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ChatPlayTipRewardDelegate(
    adGroupId: String,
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

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Runs only after the base close handling has finished, the same as in
        // ChatLookAdsButtonRewardDelegate.
        isRewardArrived()
    }

}
