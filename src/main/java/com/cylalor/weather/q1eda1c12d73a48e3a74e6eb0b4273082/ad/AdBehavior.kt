/*
 * Behavior kinds whose type strings are sent as the behavior field of ad reports.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

/**
 * 广告行为类型
 */
enum class AdBehavior(val type: String) {
    AD_REQUEST("request"),
    AD_SHOW("show"),
    AD_CLICK("click"),
    AD_SKIP("skip"),
    AD_REWARD("reward"),
    AD_CLOSE("close")
}
