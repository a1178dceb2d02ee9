package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * 设备身份（oaid/umid/boxid）随请求头发送；isNoRisk 仅按身份登录时发送
 */
data class LoginRequest(
    val adId: String,
    val isNoRisk: Boolean? = null
)
