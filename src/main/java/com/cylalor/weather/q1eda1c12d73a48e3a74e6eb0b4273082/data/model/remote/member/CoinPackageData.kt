/*
 * Here price is a String, while coin is an Int count.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member

data class CoinPackageData(
    val id: Long = 0,
    val price: String? = null,
    val coin: Int = 0
)
