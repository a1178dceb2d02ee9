package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * V5 解锁：查询时 unlockType、adGroupId、adCount 为空；完成一步时带上解锁方式
 */
data class V5UnlockRequest(
    val operationId: String,
    val businessCode: String,
    val aiId: Int?,
    val resourceId: String,
    val unlockType: String? = null,
    val adGroupId: String? = null,
    val adCount: Int? = null
)
