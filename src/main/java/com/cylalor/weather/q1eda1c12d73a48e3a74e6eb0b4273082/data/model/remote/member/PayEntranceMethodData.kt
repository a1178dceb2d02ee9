/*
 * One payment entrance; selected marks it and defaults to false, and all text fields may be null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member

data class PayEntranceMethodData(
    val entranceCode: String? = null,
    val entranceName: String? = null,
    val title: String? = null,
    val payPlatform: String? = null,
    val selected: Boolean = false
)
