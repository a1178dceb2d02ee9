/*
 * A page of orders with current, pages and total as Longs; records defaults to an empty list.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member

data class V5MemberOrderPageData(
    val records: List<V5MemberOrderItemData> = emptyList(),
    val current: Long = 0,
    val pages: Long = 0,
    val total: Long = 0
)
