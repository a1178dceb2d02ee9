/*
 * Holds the ad configuration object; each getter reads it fresh and yields an empty string while
 * the object or that field is null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad.AdConfigData

/**
 * 广告配置，启动时由全局配置写入
 */
object Config {
    /**
     * Volatile so a write from another thread is seen by the next getter read.
     */
    @Volatile
    var adConfig: AdConfigData? = null

    val appId: String get() = adConfig?.appId ?: ""
    val rewardAdId: String get() = adConfig?.rewardAdId ?: ""
    val insertAdId: String get() = adConfig?.insertAdId ?: ""
    val nativeAdId: String get() = adConfig?.nativeAdId ?: ""
    val bannerAdId: String get() = adConfig?.bannerAdId ?: ""
    val splashAdId: String get() = adConfig?.splashAdId ?: ""
}
