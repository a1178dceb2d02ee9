/*
 * Two ad kinds, each paired with a fixed integer code.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.enum_

/**
 * 广告类型
 */
enum class AdType(val code: Int) {
    INTERSTITIAL(2),
    BANNER(5)
}
