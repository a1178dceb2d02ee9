package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/** 看视频涨亲密的结果 */
data class IntimacyBoostByAdData(val intimacyAdd: Int = 0, val intimacyValue: Int = 0)
