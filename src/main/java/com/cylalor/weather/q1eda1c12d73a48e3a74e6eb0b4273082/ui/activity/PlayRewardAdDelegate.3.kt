package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 激励广告播放代理。
 * 加载失败或关闭时通过 [notifyOnce] 回报结果；[notified] 与调用方共享，已通知过则不再回报。
 */
class PlayRewardAdDelegate(
    placementId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val activity: TaskActivity,
    private val notified: Ref.BooleanRef,
    model: AdsViewModel,
    eventName: String,
    dialog: LoadingDialog,
    onRewardArrived: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    eventName,
    placementId,
    false,
    0,
    dialog,
    onRewardArrived
) {
    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        notifyOnce(false)
    }

    override fun onAdClose(ecpmInfo: AdEcpmInfo?, reason: String?) {
        super.onAdClose(ecpmInfo, reason)
        // The loading dialog is dismissed only when the close carries no ecpm info.
        if (ecpmInfo == null) {
            activity.dismissLoadingDialog()
        }
        // notified is shared with the caller, so once it is set, later closes report nothing.
        // Without a reward this reports false; with a reward it reports true only when ecpmInfo is
        // null.
        if (!notified.element) {
            if (!isRewardArrived) {
                notifyOnce(false)
            } else if (ecpmInfo == null) {
                notifyOnce(true)
            }
        }
    }
}
