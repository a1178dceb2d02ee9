/*
 * Handles a rewarded ad started from NewTaskDialog. After the base close handling, if the base
 * class reports that the reward arrived, it passes an id to the dialog's rewardAdComplete. That id
 * is the ad's unique id when present, otherwise the transaction id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewTaskDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 激励广告代理类
 */
internal class RewardAdsDelegate(
    private val dialog: NewTaskDialog,
    model: AdsViewModel,
    unitCode: String,
    adEventId:String,
    adEcpm:Int,
    loadingDialog: LoadingDialog
) : RewardAdStateDelegate(model, unitCode, adEventId, false ,adEcpm, loadingDialog) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived()) {
            // The fallback chain ends in an empty string, so the dialog is not called when neither
            // id is present.
            if (!(adEcpmInfo?.adUniqueId ?: transId ?: "").isNullOrEmpty()) {
                dialog.rewardAdComplete(adEcpmInfo?.adUniqueId ?: transId ?: "")
            }
        }
    }
}
