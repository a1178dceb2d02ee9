package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role

data class CharacterDetailData(
    val height: String? = null,
    val age: String? = null,
    val bust: String? = null,
    val waist: String? = null,
    val hip: String? = null,
    val introduction: String? = null
)
