package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

import java.util.UUID

object AdIdGenerator {
    /**
     * SDK 未给出 requestId 时使用的请求 ID
     */
    fun generateIdForKS(): String = "ks_" + UUID.randomUUID().toString().replace("-", "")

    /**
     * 广告组 ID：同一业务流程中的多次广告共用
     */
    fun generateIdForAdGroupId(): String = UUID.randomUUID().toString()
}
