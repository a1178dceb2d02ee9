package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.coin

/**
 * 心动币流水：changeAmount 为正是收入，为负是支出
 */
data class CoinFlowRecordData(
    val flowId: Long = 0,
    val sceneDesc: String? = null,
    val bizTypeDesc: String? = null,
    val createTime: String? = null,
    val changeAmount: Int = 0,
    val coinType: Int = 0
)
