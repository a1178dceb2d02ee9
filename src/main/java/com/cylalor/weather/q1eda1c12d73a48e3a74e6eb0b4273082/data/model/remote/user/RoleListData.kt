/*
 * Role list entry; inHarem is its only mutable field, defaulting to false.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

data class RoleListData(
    val aiId: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val introduction: String? = null,
    var inHarem: Boolean = false
)
