/*
 * Behavior-report request body of nine String fields, none nullable and none with defaults, so
 * every field must be supplied.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class BehaviorAddRequest(
    val triggerType: String,
    val behaviorModule: String,
    val behaviorType: String,
    val pageName: String,
    val pageDesc: String,
    val moduleDesc: String,
    val name: String,
    val referer: String,
    val refererId: String
)
