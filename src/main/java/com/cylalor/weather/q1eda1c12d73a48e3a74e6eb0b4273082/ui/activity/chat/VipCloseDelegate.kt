package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * vip购买弹窗 关闭 插屏广告
 */
class VipCloseDelegate(model: AdsViewModel, adPosition: String) :
    IntersAdStateDelegate(model, adPosition)
