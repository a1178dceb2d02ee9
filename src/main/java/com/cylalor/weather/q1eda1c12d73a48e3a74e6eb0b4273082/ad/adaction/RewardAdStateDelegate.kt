/*
 * Tracks one rewarded video: it reports show, click, reward and close events to AdsViewModel,
 * records whether a valid reward arrived, and drives the loading dialog and the two close
 * callbacks. onReward must come before onAdClose for the callbacks to see the reward. Each report
 * carries a per-instance unique ID. When the SDK gives no usable request ID, the report also
 * carries a generated one fixed for the instance.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction

import android.app.Dialog
import android.os.Bundle
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdBehavior
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import java.util.UUID

/**
 * 激励视频生命周期上报。奖励校验通过后关闭时回调 callback(true)；doOnAdClose 在每次关闭时回调。
 */
open class RewardAdStateDelegate(
    private val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val adGroupId: String? = null,
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,   // 广告展示或加载失败时关闭的loading
    private val callback: ((Boolean) -> Unit)? = null,
    private val doOnAdClose: ((Boolean) -> Unit)? = null,   // 每次关闭都回调，参数为是否已获得奖励
) : RewardAdListener {

    private val TAG = "RewardAdStateDelegate"
    protected val adUniqueId = UUID.randomUUID().toString()
    private val ksRequestId = AdIdGenerator.generateIdForKS()
    /**
     * Set only by a valid onReward and never reset, so reusing one instance across shows keeps it
     * true.
     */
    private var rewardArrived = false

    /**
     * 是否已获得奖励（视频完整观看且校验通过）
     */
    fun isRewardArrived(): Boolean = rewardArrived

    private fun upload(adEcpmInfo: AdEcpmInfo, behavior: AdBehavior) {
        adEcpmInfo.adUniqueId = adUniqueId
        // A requestId that is null, "" or "0" is replaced by the "ks_" ID generated at
        // construction, so all events of this instance then share that ID.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "${behavior.type} -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            adGroupId ?: "", triggerPoint, behavior.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // Dismissed before the null check, so the loading dialog closes even when no ad info
        // arrives.
        loadingDialog?.dismiss()
        adEcpmInfo ?: return
        upload(adEcpmInfo, AdBehavior.AD_SHOW)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        adEcpmInfo ?: return
        upload(adEcpmInfo, AdBehavior.AD_CLICK)
    }

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        // The flag is set before the null check, so a valid reward counts even when there is no ad
        // info to report.
        if (isRewardValid) rewardArrived = true
        adEcpmInfo ?: return
        upload(adEcpmInfo, AdBehavior.AD_REWARD)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // doOnAdClose runs first on every close. callback(true) runs only after the close report,
        // which needs non-null ad info, and only when the reward arrived; this method never
        // invokes callback with false.
        doOnAdClose?.invoke(rewardArrived)
        adEcpmInfo ?: return
        upload(adEcpmInfo, AdBehavior.AD_CLOSE)
        if (rewardArrived) callback?.invoke(true)
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e(TAG, "onAdLoadError: $errorCode $errorMsg")
        loadingDialog?.dismiss()
    }
}
