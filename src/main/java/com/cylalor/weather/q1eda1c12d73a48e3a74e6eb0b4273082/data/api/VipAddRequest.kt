/*
 * Data class holding a single memberType string for a request body.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class VipAddRequest(
    val memberType: String
)
