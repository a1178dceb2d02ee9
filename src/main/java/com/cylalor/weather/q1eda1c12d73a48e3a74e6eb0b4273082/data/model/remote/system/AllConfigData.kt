package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad.AdData

/**
 * 全局配置：sys 为系统配置，advertisement 为前置广告页配置
 */
data class AllConfigData(
    val sys: SystemInfoData? = null,
    val advertisement: AdData? = null
)
