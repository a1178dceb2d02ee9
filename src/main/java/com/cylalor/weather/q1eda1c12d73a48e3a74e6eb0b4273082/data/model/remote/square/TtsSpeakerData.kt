package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 角色声音 */
data class TtsSpeakerData(val id: String? = null, val name: String? = null)
