/*
 * Prices are Doubles, with originalPrice beside price, and coinAmount is an Int.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member

data class MemberPackageData(
    val id: Long = 0,
    val packageName: String? = null,
    val price: Double = 0.0,
    val originalPrice: Double = 0.0,
    val coinAmount: Int = 0
)
