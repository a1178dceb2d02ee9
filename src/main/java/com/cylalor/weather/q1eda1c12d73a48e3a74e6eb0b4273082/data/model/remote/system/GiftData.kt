/*
 * One gift's display and effect assets; lock is its only var, so it can change after parsing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system

data class GiftData(
    val id: String? = null,
    var lock: Boolean = false,
    val giftName: String? = null,
    val icon: String? = null,
    val effectUrl: String? = null,
    val soundUrl: String? = null
)
