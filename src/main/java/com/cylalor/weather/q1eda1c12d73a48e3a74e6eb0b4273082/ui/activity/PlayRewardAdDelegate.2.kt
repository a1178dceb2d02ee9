package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

class PlayRewardAdDelegate(
    adsUnitId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val notified: Ref.BooleanRef,
    private val activity: LuckyWheelActivity,
    adsViewModel: AdsViewModel,
    pageName: String,
    loadingDialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    adsViewModel,
    pageName,
    adsUnitId,
    false,
    0,
    loadingDialog,
    callback
) {

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        // A load failure is reported as false through notifyOnce.
        notifyOnce(false)
    }

    override fun onAdClose(ecpmInfo: AdEcpmInfo?, trackingTransId: String?) {
        super.onAdClose(ecpmInfo, trackingTransId)
        // Once a result has been delivered, closing the ad reports nothing further.
        if (notified.element) return

        // With no eCPM info, the loading dialog is dismissed here.
        if (ecpmInfo == null) {
            activity.dismissLoadingDialog()
        }
        // No reward means failure. A reward with null eCPM info reports success. A reward with
        // eCPM info reports nothing here.
        if (!isRewardArrived()) {
            notifyOnce(false)
        } else if (ecpmInfo == null) {
            notifyOnce(true)
        }
    }
}
