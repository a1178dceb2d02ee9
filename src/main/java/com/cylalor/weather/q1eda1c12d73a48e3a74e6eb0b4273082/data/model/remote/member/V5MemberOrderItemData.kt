/*
 * An order row in which orderNo defaults to an empty string, every other text field may be null,
 * and amount is a Double.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member

data class V5MemberOrderItemData(
    val orderNo: String = "",
    val packageName: String? = null,
    val amount: Double = 0.0,
    val orderTime: String? = null,
    val payTime: String? = null,
    val statusName: String? = null,
    val comicRechargeUserId: String? = null
)
