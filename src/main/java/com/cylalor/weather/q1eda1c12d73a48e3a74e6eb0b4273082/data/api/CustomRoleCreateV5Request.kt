package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 创建自定义角色：名称、性别、设定与所选声音 */
data class CustomRoleCreateV5Request(val aiName: String, val gender: Int, val introduction: String, val speakerId: String)
