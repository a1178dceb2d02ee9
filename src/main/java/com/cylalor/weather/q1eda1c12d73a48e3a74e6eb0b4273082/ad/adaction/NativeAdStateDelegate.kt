/*
 * Reports the show and click events of one native ad to AdsViewModel and stamps every report with
 * a unique ID fixed when the delegate is created. Events that arrive without ad info are dropped,
 * and load errors are only logged.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction

import com.cssky.adadapter.listener.NativeAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdBehavior
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * 信息流广告生命周期上报
 */
open class NativeAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
) : NativeAdListener {
    /**
     * There is one ID per delegate instance, so a new delegate is needed for each ad whose events
     * must be told apart.
     */
    private val adUniqueId = UUID.randomUUID().toString()

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        // Sends an empty group ID, -1 as the count argument and false as the preload flag, while
        // the reward delegate passes its constructor values here.
        viewModel.uploadAdBehavior("", triggerPoint, AdBehavior.AD_SHOW.type, App.instance.packageName, -1, false, adEcpmInfo)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        viewModel.uploadAdBehavior("", triggerPoint, AdBehavior.AD_CLICK.type, App.instance.packageName, -1, false, adEcpmInfo)
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e("NativeAdStateDelegate", "onAdLoadError: $errorCode $errorMsg")
    }
}
