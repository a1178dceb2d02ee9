/*
 * Wraps a single order number, typed as a non-null String.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class QueryPatmentRequest(val orderNo: String)
