package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 某性别可选的角色声音 */
data class TtsSpeakerListRequest(val gender: Int)
