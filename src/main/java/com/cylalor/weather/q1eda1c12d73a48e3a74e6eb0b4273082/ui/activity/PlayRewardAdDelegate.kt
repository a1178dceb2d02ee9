/*
 * Reward-ad delegate that reports the result through notifyOnce. It sends false on a load error,
 * and on close it sends false unless the reward arrived. The shared notified flag is checked on
 * close so that a result already sent is not sent again.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

import kotlin.jvm.internal.Ref

class PlayRewardAdDelegate(
    placementId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val notified: Ref.BooleanRef,
    model: AdsViewModel,
    sceneId: String,
    dialog: LoadingDialog,
    onDone: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    sceneId,
    placementId,
    false,
    0,
    dialog,
    onDone
) {
    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        notifyOnce(false)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // When the reward has arrived and adEcpmInfo is non-null, neither branch runs and this
        // close sends no result.
        if (!notified.element) {
            // 激励视频未完整看完时，不走成功逻辑
            if (!isRewardArrived()) {
                notifyOnce(false)
            } else if (adEcpmInfo == null) {
                // 已完整观看
                notifyOnce(true)
            }
        }
    }
}
