package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote

/**
 * 版本更新：versionCode 比本机新时弹出更新弹窗
 */
data class SystemUpdataData(
    val versionCode: Long = 0,
    val versionName: String? = null,
    val content: String? = null,
    val apkPath: String? = null,
    val isForceUpdate: Boolean = false,
    val tksyVersionUpdateSubChannelId: Any = ""
)
