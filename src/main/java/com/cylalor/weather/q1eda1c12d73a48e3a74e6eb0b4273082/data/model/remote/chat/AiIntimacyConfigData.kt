package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/**
 * 亲密度等级配置：达到 intimacyValue 后为 name 等级
 */
data class AiIntimacyConfigData(
    val name: String? = null,
    val intimacyValue: Int = 0
)
