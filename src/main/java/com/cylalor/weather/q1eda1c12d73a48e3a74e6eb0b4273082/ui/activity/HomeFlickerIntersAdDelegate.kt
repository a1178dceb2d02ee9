package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 插屏广告代理类
 * 首页闪烁弹窗关闭时展示插屏
 */
internal class HomeFlickerIntersAdDelegate(model: AdsViewModel, unitCode: String) :
    IntersAdStateDelegate(model, unitCode, false, 0, null, true)
