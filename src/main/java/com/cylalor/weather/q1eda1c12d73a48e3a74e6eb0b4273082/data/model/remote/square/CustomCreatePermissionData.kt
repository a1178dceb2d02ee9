package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/**
 * needUnlock 为 true 时需先看广告解锁才能创建自定义角色
 */
data class CustomCreatePermissionData(
    val needUnlock: Boolean = false
)
