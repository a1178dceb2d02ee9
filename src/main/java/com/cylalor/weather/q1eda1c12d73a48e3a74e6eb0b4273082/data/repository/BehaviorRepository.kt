/*
 * Sends tracking events and ad-view reports to the system API. Each method maps its arguments into
 * a request object in the same order they are declared and returns the Boolean that execute
 * produces from the service call. The service is created once per repository instance on first
 * use.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AdBehaviorRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.BehaviorAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SystemApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 行为埋点与广告行为上报
 */
class BehaviorRepository : BaseRepository() {

    /**
     * Unlike the shared adventure service, this one belongs to each BehaviorRepository instance.
     */
    private val apiService by lazy {
        RetrofitConfig.createService(SystemApiService::class.java)
    }

    /**
     * The nine strings go into BehaviorAddRequest by position, so the parameter order must match
     * that constructor; swapping two strings still compiles.
     */
    suspend fun behaviorAdd(
        triggerType: String,
        behaviorModule: String,
        behaviorType: String,
        pageName: String,
        pageDesc: String,
        moduleDesc: String,
        name: String,
        referer: String,
        refererId: String
    ): Boolean = execute {
        apiService.behaviorAdd(
            BehaviorAddRequest(triggerType, behaviorModule, behaviorType, pageName, pageDesc, moduleDesc, name, referer, refererId)
        )
    }

    /**
     * lookAdNum and isPreAd are forwarded unchanged alongside the ad fields taken from info.
     */
    suspend fun uploadAdBehavior(
        groupId: String,
        triggerPoint: String,
        behaviorType: String,
        packageName: String,
        lookAdNum: Int,
        isPreAd: Boolean,
        info: AdEcpmInfo
    ): Boolean = execute {
        // adUniqueId, adType, placementId and requestId are the only fields read from info,
        // appended after the six plain arguments.
        apiService.uploadAdBehavior(
            AdBehaviorRequest(
                groupId, triggerPoint, behaviorType, packageName, lookAdNum, isPreAd,
                info.adUniqueId, info.adType, info.placementId, info.requestId
            )
        )
    }
}
