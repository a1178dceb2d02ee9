package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role

/** 角色简介：人设标签、身高年龄三围等与介绍 */
data class CharacterDetailData(
    val personaTags: List<String> = emptyList(),
    val height: String? = null,
    val age: String? = null,
    val bust: String? = null,
    val waist: String? = null,
    val hip: String? = null,
    val birthday: String? = null,
    val constellation: String? = null,
    val mbti: String? = null,
    val introduction: String? = null
)
