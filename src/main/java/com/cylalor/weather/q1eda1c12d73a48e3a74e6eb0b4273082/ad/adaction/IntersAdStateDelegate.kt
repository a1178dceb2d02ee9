/*
 * Reports interstitial lifecycle events through AdsViewModel.uploadAdBehavior, always with an
 * empty group id, and links them to IntersTimer. A show cancels the timer and dismisses the
 * optional loading dialog. A close with startTimer set starts the timer again, which keeps
 * IntersTimer's one-minute cycle going. Like the banner delegate, each instance stamps its random
 * adUniqueId onto the SDK's info, plus a fallback request id when none is given, so events can be
 * matched. The class is open, so callers can pass an anonymous subclass. onVideoComplete does
 * nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction

import android.app.Dialog

import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdBehavior
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.Config
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.IntersTimer
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.enum_.AdType
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

import java.util.UUID

/**
 * lookAdNum defaults to 0 here, not -1 as in the banner delegate. This class never shows
 * loadingDialog; it only dismisses it.
 */
open class IntersAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,   // 广告展示时关闭的loading
    private val startTimer: Boolean = false,
) : InterstitialAdListener {

    private val TAG = "IntersAdStateDelegate"
    /**
     * The id is protected, so subclasses can report under the same id as the events sent here.
     */
    protected val adUniqueId = UUID.randomUUID().toString()
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    fun onAdRequest() {
        val adInfo = AdEcpmInfo().apply {
            this.adUniqueId = this@IntersAdStateDelegate.adUniqueId

            this.adType = AdType.INTERSTITIAL.code.toString()

            this.placementId = Config.insertAdId
        }
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adInfo")
        viewModel.uploadAdBehavior(
            "",
            triggerPoint,
            AdBehavior.AD_REQUEST.type,
            App.instance.packageName,
            lookAdNum,
            isPreAd,
            adInfo
        )
    }

    /**
     * 广告曝光成功回调
     */
    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return

        // Every show stops the pending timed ad, from whatever trigger it came. The countdown
        // resumes only when IntersTimer.start is called again, for example by onAdClose with
        // startTimer.
        IntersTimer.cancel()
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }

        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // The dialog is dismissed on show rather than on request, so the loading screen stays up
        // until the ad is visible.
        loadingDialog?.dismiss()    // 隐藏loading界面

        // The show upload is sent 100 ms later on mainHandler, as in the banner delegate.
        mainHandler.postDelayed({
            // 上传到服务器
            viewModel.uploadAdBehavior(
                "",
                triggerPoint,
                AdBehavior.AD_SHOW.type,
                App.instance.packageName,
                lookAdNum,
                isPreAd,
                adEcpmInfo
            )

        }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_CLICK.type,
            App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    /**
     * A skip is uploaded as AD_SKIP. Unlike a close, it leaves IntersTimer untouched.
     */
    override fun onSkippedVideo(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return

        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
            adEcpmInfo.requestId=ksRequestId
        }
        LogUtil.d(TAG, "onSkippedVideo -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_SKIP.type, App.instance.packageName,
            lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // With null info, nothing is uploaded and the timer is not restarted, so the timed cycle
        // stops there.
        if (null != adEcpmInfo) {
            adEcpmInfo.adUniqueId = adUniqueId
            if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId=="0") {
                adEcpmInfo.requestId=ksRequestId
            }
            LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
            viewModel.uploadAdBehavior(
                "", triggerPoint, AdBehavior.AD_CLOSE.type,
                App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
            )
            // The restart comes after the close upload. IntersTimer.start cancels any running
            // countdown first, so only one countdown exists.
            if (startTimer) IntersTimer.start()
        }
    }

    /**
     * Video completion is neither uploaded nor logged.
     */
    override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {

    }
}
