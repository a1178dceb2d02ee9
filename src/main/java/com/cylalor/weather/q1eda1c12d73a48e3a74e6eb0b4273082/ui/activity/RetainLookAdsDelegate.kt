/*
 * Dismisses a retain dialog once a rewarded ad finishes with a valid reward. The dialog arrives
 * through a Ref.ObjectRef, so the holder's element is read only at close time and may be set after
 * this delegate is built. onReward records a valid reward, and onAdClose runs the base handling
 * before dismissing the dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.RetainDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 *  激励广告
 */
internal class RetainLookAdsDelegate(
    scene: String,
    private val retainDialog: Ref.ObjectRef<RetainDialog>,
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
            // The element is read at close time, so the dialog dismissed is whichever one the
            // holder points to at that moment.
            retainDialog.element.dismiss()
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
