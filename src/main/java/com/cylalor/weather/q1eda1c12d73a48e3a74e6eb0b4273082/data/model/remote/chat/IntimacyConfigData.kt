package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/**
 * 在线陪伴奖励：剩余可领次数与单次陪伴时长（分钟）；亲密度增加的结果带回增加值与增加后的亲密度
 */
data class IntimacyConfigData(
    var undoneCount: Int = 0,
    val companionSingleDuration: Int = 0,
    val intimacyAdd: Int = 0,
    val intimacyAfter: Int = 0
)
