package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremExpandRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData

class SquareRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(SquareApiService::class.java)
    }

    suspend fun customCreatePermission(): CustomCreatePermissionData = execute { apiService.customCreatePermission() }

    suspend fun customRoleUnlock(groupId: String): Boolean = execute { apiService.customRoleUnlock(HaremExpandRequest(groupId)) }
}
