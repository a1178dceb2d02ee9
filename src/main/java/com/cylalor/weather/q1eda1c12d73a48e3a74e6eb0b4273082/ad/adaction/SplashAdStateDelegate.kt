/*
 * Reports the show, click and close events of a splash ad to AdsViewModel, each tagged with the
 * trigger point and one unique ID per delegate. Load success is ignored and load or show failures
 * are only logged, so nothing is reported for an ad that never displayed.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction

import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdBehavior
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * 开屏广告生命周期上报
 */
open class SplashAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
) : SplashAdListener {
    private val adUniqueId = UUID.randomUUID().toString()

    /**
     * Drops events without ad info; here the count argument is 0 rather than the -1 the native
     * delegate sends, and the group ID is empty.
     */
    private fun upload(adEcpmInfo: AdEcpmInfo?, behavior: AdBehavior) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        viewModel.uploadAdBehavior("", triggerPoint, behavior.type, App.instance.packageName, 0, false, adEcpmInfo)
    }

    override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {}

    override fun onLoadFail(errMsg: String) {
        LogUtil.e("SplashAdStateDelegate", "onLoadFail: $errMsg")
    }

    override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) = upload(adEcpmInfo, AdBehavior.AD_SHOW)

    override fun onShowFail(errMsg: String) {
        LogUtil.e("SplashAdStateDelegate", "onShowFail: $errMsg")
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?) = upload(adEcpmInfo, AdBehavior.AD_CLICK)

    /**
     * closeType is not used; every kind of close is reported the same way.
     */
    override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) = upload(adEcpmInfo, AdBehavior.AD_CLOSE)
}
