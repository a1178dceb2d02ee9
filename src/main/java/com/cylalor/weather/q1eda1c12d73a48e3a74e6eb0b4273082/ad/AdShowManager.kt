/*
 * Routes ad requests to the ad SDK and looks each placement ID up in Config at call time, so IDs
 * written after startup take effect on the next call. The reward, interstitial and native show
 * methods return silently when isVIP is true. The splash show and the preload methods have no such
 * check. preRewardAd and preIntersAd load the same IDs that the matching show methods use.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cssky.adadapter.CsAdSdk
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.SplashAdStateDelegate

/**
 * 广告展示入口：广告位取自 [Config]；会员不展示激励、插屏和信息流广告
 */
object AdShowManager {

    fun init(context: Context, onReady: () -> Unit) {
        CsAdSdk.init(context, Config.appId) { onReady() }
    }

    fun preRewardAd(activity: Activity) {
        CsAdSdk.loadAd(activity, Config.rewardAdId)
    }

    fun preIntersAd(activity: Activity) {
        CsAdSdk.loadAd(activity, Config.insertAdId)
    }

    fun showRewardAd(activity: Activity, delegate: RewardAdStateDelegate, isVIP: Boolean) {
        if (isVIP) return
        CsAdSdk.showRewardAd(activity, Config.rewardAdId, delegate)
    }

    fun showIntersAd(activity: Activity?, delegate: IntersAdStateDelegate, isVIP: Boolean) {
        // Also skips a null or finishing activity; onAdRequest is reported before the SDK call
        // only when every check passes.
        if (isVIP || activity == null || activity.isFinishing) return
        delegate.onAdRequest()
        CsAdSdk.showInterstitialAd(activity, Config.insertAdId, delegate)
    }

    fun showNativeAd(activity: Activity, container: FrameLayout, delegate: NativeAdStateDelegate, isVIP: Boolean) {
        if (isVIP) return
        CsAdSdk.showNativeAd(activity, container, Config.nativeAdId, delegate)
    }

    fun showSplashAd(activity: Activity, container: ViewGroup, delegate: SplashAdStateDelegate) {
        CsAdSdk.showSplashAd(activity, container, Config.splashAdId, delegate)
    }
}
