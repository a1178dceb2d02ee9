/*
 * App-level system calls through a lazily created SystemApiService: full configuration, app-open
 * reporting, photo-together templates and generation, version check and dismissal, home popups and
 * banners. Each method wraps its arguments in a request object, or forwards a prebuilt one, and
 * runs the call inside the inherited execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SystemApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PhotoTogetherGenerateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PhotoTogetherTemplatesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.VersionCheckRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.VersionCloseRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.SystemUpdataData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.HomePopupData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.AllConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.BannerListRequest

class SystemRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(SystemApiService::class.java)
    }

    suspend fun loadAllConfiguration(): AllConfigData = execute { apiService.loadAllConfiguration() }

    suspend fun openApp(): Boolean = execute { apiService.openApp() }

    /**
     * The template type String is wrapped in PhotoTogetherTemplatesRequest.
     */
    suspend fun photoTogetherTemplates(templateType: String) =
        execute { apiService.photoTogetherTemplates(PhotoTogetherTemplatesRequest(templateType)) }

    /**
     * The caller builds the whole generation request; it is forwarded unchanged.
     */
    suspend fun photoTogetherGenerate(request: PhotoTogetherGenerateRequest) = execute { apiService.photoTogetherGenerate(request) }

    /**
     * The return type is nullable, so callers have to handle a null result from execute; channel
     * may also be null.
     */
    suspend fun versionCheck(versionCode: Long, channel: String?): SystemUpdataData? =
        execute { apiService.versionCheck(VersionCheckRequest(versionCode, channel)) }

    /**
     * The id string is wrapped in VersionCloseRequest.
     */
    suspend fun closeVersionUpdate(id: String): Boolean = execute { apiService.closeVersionUpdate(VersionCloseRequest(id)) }

    suspend fun homePopups(): List<HomePopupData> = execute { apiService.homePopups() }

    /**
     * position selects the banner list and is wrapped in BannerListRequest.
     */
    suspend fun bannerList(position: String) = execute { apiService.bannerList(BannerListRequest(position)) }
}
