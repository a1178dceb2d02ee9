/*
 * Reports a banner ad's lifecycle events to the server through AdsViewModel.uploadAdBehavior. Each
 * event is tagged with this delegate's group id, trigger point, pre-ad flag and lookAdNum.
 * onAdRequest is not a listener callback, so it runs only when called directly, and it builds a
 * fresh AdEcpmInfo. The listener callbacks stamp the AdEcpmInfo the SDK passes in. Every event
 * from one instance carries the same random adUniqueId, and a missing requestId or a requestId of
 * "0" is replaced by one generated id, so request, show, click and close records can be matched. A
 * null AdEcpmInfo makes a callback return without uploading.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction

import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdBehavior
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.Config
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.enum_.AdType
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

import java.util.UUID

/**
 * 横幅广告生命周期
 */
open class BannerAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1
) : BannerAdListener {
    /**
     * Fixed for the life of the instance, so reusing one delegate for two ads would file both
     * under the same id.
     */
    private val adUniqueId = UUID.randomUUID().toString()
    /**
     * Generated once, so every event from this instance that lacks a real request id reports the
     * same fallback.
     */
    private val ksRequestId = AdIdGenerator.generateIdForKS()
    fun onAdRequest() {
        val adInfo = AdEcpmInfo().apply {
            this.adUniqueId = this@BannerAdStateDelegate.adUniqueId

            this.adType = AdType.BANNER.code.toString()

            this.placementId = Config.bannerAdId
        }
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adInfo")
        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_REQUEST.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adInfo
        )
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId

        // For example, a requestId of null, "" or "0" becomes ksRequestId, while any other value
        // such as "abc" is kept.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }

        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_CLICK.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adEcpmInfo
        )
    }

    /**
     * 广告曝光成功回调
     */
    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }

        // The show upload is posted to mainHandler and sent 100 ms later rather than at once. The
        // adEcpmInfo object is captured, so any changes made to it in that window are included in
        // the upload.
        mainHandler.postDelayed({
            // 上传到服务器
            viewModel.uploadAdBehavior(
                groupId,
                triggerPoint,
                AdBehavior.AD_SHOW.type,
                App.instance.packageName,
                lookAdNum,
                isPreAd,
                adEcpmInfo
            )

        }, 100)
    }

    // 广告关闭回调
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }

        viewModel.uploadAdBehavior(
            groupId,
            triggerPoint,
            AdBehavior.AD_CLOSE.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adEcpmInfo
        )
    }

    /**
     * The tag lives in the companion object, so all instances share one constant.
     */
    companion object {
        private const val TAG = "BannerAdStateDelegate"
    }
}
