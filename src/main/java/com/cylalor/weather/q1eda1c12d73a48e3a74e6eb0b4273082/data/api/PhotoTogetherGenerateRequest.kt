package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 合照：requestId 区分每次提交，templateType 为 DUO（一位角色）或 GROUP（多位），aiIds 为入镜角色 */
data class PhotoTogetherGenerateRequest(val requestId: String, val templateId: Long, val templateType: String, val aiIds: List<Int>)
