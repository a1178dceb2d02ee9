package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 沐浴：角色的回应 */
data class HaremBathData(val content: String? = null)
