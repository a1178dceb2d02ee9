/*
 * Gift catalogue: gift is a MutableList, unlike the read-only punishM and punishF lists.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system

data class GiftConfigData(
    val gift: MutableList<GiftData> = mutableListOf(),
    val punishM: List<GiftData> = emptyList(),
    val punishF: List<GiftData> = emptyList()
)
