/*
 * A mutable holder of ad-page settings. Every field is a var with a default: numberOfAds is 0 and
 * the rest are null. isMinor is a String, not a Boolean.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad

/**
 * 前置广告页配置；statusType 为 "3" 时展示前置广告
 */
class AdData {
    var numberOfAds: Int = 0
    var statusType: String? = null
    var imageJson: String? = null
    var progressImageJson: String? = null
    var imageAdCountJson: String? = null
    var titleOfAds: String? = null
    var isMinor: String? = null
    var buttonCooldown: Int? = null
    var floatingTrafficDownloadUrl: String? = null
    var floatingTrafficIcon: String? = null
    var adultPromptText: String? = null
    var openScreenImage: String? = null
}
